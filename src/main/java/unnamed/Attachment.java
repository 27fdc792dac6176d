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
	public int x;
	public Rect hitBox;
	private Game game;
	private Player player;
	private int counter;
	/** Its place beside the player. */
	private static final int OFFSET = -60;

	public Attachment(Game g, Player p) {
		game = g;
		player = p;
		x = p.x + OFFSET;
		// The box is 40 by 40, centred on x, with its top level with the player's hitbox.
		hitBox = new Rect(x - 20, p.hitBox.y, 40, 40);
		p.attached = this;
	}

	public void paint(Graphics g) {
		g.drawImage(game.helperImage, x, player.y - 20, 3);
	}

	/** Catches up at half the player's pace, and fires a shot of kind -1 every third call. */
	public void update() {
		if (state != 0) {
			// The helper moves 5 px per call, right for state 1 and left for state 2.
			int step = state == 1 ? 5 : -5;
			int target = player.x + OFFSET;
			x += step;
			// This holds once x has reached or passed the target in the direction of travel. Then
			// x snaps to the target. For example, step 5, target 290 and x 292 give 10, which is
			// at least 0, so x becomes 290.
			if ((x - target) * step >= 0) {
				x = target;
				state = 0;
			}
			hitBox.x = x - 20;
		}
		counter++;
		if (counter >= 3) {
			counter = 0;
			// A kind -1 shot starts 30 px above the player.
			game.pickups.addElement(new Pickup(game, x, player.y - 30, -1));
		}
	}

	/** Drops the helper: it has taken a hit for the player. */
	public void release() {
		player.attached = null;
	}
}
