package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Shared helpers: the random source, hitbox overlap and text drawn from a one-row character sheet. */
public final class TextRenderer
{
	/**
	 * This one generator serves every random choice of enemies, banners and positions.
	 */
	public static Random random = new Random();

	/** True when the two rectangles overlap; rectangles that only touch at an edge do not. */
	public static boolean intersects(Rect a, Rect b) {
		// The comparisons are strict, so a box ending at 170 and one starting at 170 do not
		// overlap.
		return a.x < b.x + b.width && b.x < a.x + a.width
			&& a.y < b.y + b.height && b.y < a.y + a.height;
	}

	/**
	 * Draws each character of text as its cell of the sheet, whose cells stand in charset order from
	 * (sheetX, sheetY). Anchor HCENTER or VCENTER centres the whole text on x or y; otherwise x and y
	 * are its top-left corner. Characters not in charset are skipped.
	 */
	public static void drawText(Graphics g, Image sheet, String text, String charset, int x, int y,
			int cellW, int cellH, int anchor, int sheetX, int sheetY) {
		// For example, "123" in 19 px cells is 57 px wide, so x moves left by 28.
		if ((anchor & Graphics.HCENTER) != 0) x -= text.length() * cellW / 2;
		// With 16 px cells, y moves up by 8.
		if ((anchor & Graphics.VCENTER) != 0) y -= cellH / 2;
		for (int i = 0; i < text.length(); i++) {
			int cell = charset.indexOf(text.charAt(i));
			if (cell >= 0)
				g.drawRegion(sheet, sheetX + cell * cellW, sheetY, cellW, cellH, 0, x + i * cellW, y, 0);
		}
	}
}
