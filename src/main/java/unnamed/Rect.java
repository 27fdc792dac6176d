package unnamed;

/** A rectangle on the screen, used as a hitbox: its top-left corner, width and height. */
public final class Rect
{
	/**
	 * The right and bottom edges, x + width and y + height, lie outside the rectangle.
	 */
	public int x, y, width, height;

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
