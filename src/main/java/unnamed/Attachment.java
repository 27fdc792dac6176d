package unnamed;

import javax.microedition.lcdui.Graphics;

/** The helper that owned goods 3 brings: it flies beside the player, fires its own shots and
 * takes one hit for the player.
 * @see Player
 */
public final class Attachment
{
	/** 0: the player moves it. 1 and 2 (the right and left keys were pressed): it catches up with
	 * the player on its own, then goes back to 0. */
	public int state;
	/** The horizontal screen position, as in Player. */
	public int y;
	public Rect hitBox;
	private Game game;
	private Player player;
	private int counter;
	/** Its place beside the player. */
	private static final int OFFSET = -60;

	public Attachment(Game g, Player p) {
		game = g;
		player = p;
		y = p.y + OFFSET;
		hitBox = new Rect(y - 20, p.hitBox.y, 40, 40);
		p.attached = this;
	}

	public void paint(Graphics g) {
		g.drawImage(game.helperImage, y, player.z - 20, 3);
	}

	/** Catches up at half the player's pace, and fires a shot of kind -1 every third call. */
	public void update() {
		if (state != 0) {
			int step = state == 1 ? 5 : -5;
			int target = player.y + OFFSET;
			y += step;
			if ((y - target) * step >= 0) {
				y = target;
				state = 0;
			}
			hitBox.x = y - 20;
		}
		counter++;
		if (counter >= 3) {
			counter = 0;
			game.pickups.addElement(new Pickup(game, y, player.z - 30, -1));
		}
	}

	/** Drops the helper: it has taken a hit for the player. */
	public void release() {
		player.attached = null;
	}
}
