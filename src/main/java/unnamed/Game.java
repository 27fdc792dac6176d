package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.bravaro.ftxz.main.GameEngine;

/** The play scene: the player, its shots, the enemies, the coins they drop and the falling banners
 * over a scrolling background. Each tick updates them all, runs the timers down and brings new
 * enemies and banners.
 * @see Player
 */
public final class Game implements Scene
{
	public GameEngine host;
	/** One row a power-up (0 slow enemies, 1 dash, 2 shield, 3 magnet); [i][2] is its ticks left. */
	public int[][] timers = new int[4][3];
	public Player player;
	public Vector pickups = new Vector(), enemies = new Vector(), particles = new Vector(), banners = new Vector();
	/** The background's position; Player.move keeps it between -372 and 530. */
	public int scroll;
	public int coins, stage, pickupKind;
	/** True while the boss of the current stage lives. */
	public boolean bossActive;
	public Image background, cloudImage, floorImage, shadowImage, shieldImage, hurtIcon, bannerImage, particleImage, helperImage, numberSheet;
	public Image[] swordImages, jumpImages, runImages, hitImages, deathImages, attackImages, bannerImages, pickupImages;
	public Image[][] enemyImages;
	private Enemy boss;
	private int ticks;

	public Game(GameEngine host) {
		this.host = host;
		GameEngine.distance = 0;
		player = new Player(this, 0);
	}

	public void render(Graphics g) {
		// This is drawn at anchor 0, top-left. The second copy sits 902 px above the first and
		// covers the space the first leaves as scroll grows.
		g.drawImage(background, 0, scroll, 0);
		g.drawImage(background, 0, scroll - 902, 0);
		for (int i = 0; i < enemies.size(); i++) ((Enemy) enemies.elementAt(i)).paint(g);
		for (int i = 0; i < banners.size(); i++) ((Banner) banners.elementAt(i)).paint(g);
		for (int i = 0; i < pickups.size(); i++) ((Pickup) pickups.elementAt(i)).paint(g);
		for (int i = 0; i < particles.size(); i++) ((Particle) particles.elementAt(i)).paint(g);
		player.paint(g);
		// the coin counter, where collected coins fly to
		TextRenderer.drawText(g, numberSheet, String.valueOf(coins), "0123456789.", 600, 20, 19, 16, 3, 0, 0);
	}

	/** Updates everything once. The lists are walked from the end, since each element removes itself. */
	public void tick() {
		// The player goes first, so shots it fires this tick also move this tick.
		player.update();
		for (int i = pickups.size() - 1; i >= 0; i--) ((Pickup) pickups.elementAt(i)).update();
		for (int i = enemies.size() - 1; i >= 0; i--) ((Enemy) enemies.elementAt(i)).update();
		for (int i = particles.size() - 1; i >= 0; i--) ((Particle) particles.elementAt(i)).update();
		for (int i = banners.size() - 1; i >= 0; i--) ((Banner) banners.elementAt(i)).update();
		// Each running timer loses one per tick. A power-up is on while its count is above 0.
		for (int i = 0; i < 4; i++) {
			if (timers[i][2] > 0) {
				timers[i][2]--;
				// the dash ends: back to the normal speed
				if (i == 1 && timers[i][2] == 0) player.speed = 2;
			}
		}
		ticks++;
		// an enemy every eight ticks, of a kind up to the stage (kind 4 is the boss's alone)
		if (ticks % 8 == 0)
			enemies.addElement(new Enemy(170 + TextRenderer.random.nextInt(301), 0, this, TextRenderer.random.nextInt(Math.min(stage, 3) + 1)));
		// Banners come only from stage 2 on, on average once in 40 ticks. Their x is 170 to 470,
		// the player's range.
		if (stage >= 2 && TextRenderer.random.nextInt(40) == 0)
			banners.addElement(new Banner(this, 170 + TextRenderer.random.nextInt(301), 0));
		// This is recomputed each tick. It turns false once the boss is no longer in the enemies
		// list.
		bossActive = enemies.contains(boss);
	}

	/** The next stage: stronger shots, up to kind 4, and a boss comes. */
	public void nextStage() {
		stage++;
		// The shot kind rises by one per stage and stays at 4 from then on.
		if (pickupKind < 4) pickupKind++;
		// The boss always enters at x 320 and is the only kind-4 enemy.
		boss = new Enemy(320, 0, this, 4);
		enemies.addElement(boss);
		bossActive = true;
	}

	/** Digit keys 1-4 spend one of goods 0-3 for its power-up; other keys go to the player. */
	public void handleKey(int keyCode) {
		// Codes 49 to 52 are the keys '1' to '4'. With none of those goods owned, the key does
		// nothing.
		if (keyCode >= 49 && keyCode <= 52) {
			int goods = keyCode - 49;
			if (GameEngine.goodsCounts[goods] > 0) {
				GameEngine.goodsCounts[goods]--;
				player.setState(goods);
			}
		} else {
			player.keyDown(keyCode);
		}
	}

	public void handleKeyReleased(int keyCode) {
		player.keyUp(keyCode);
	}

	public void loadImages() {
		background = GameEngine.loadImage("/game/back.png");
		cloudImage = GameEngine.loadImage("/game/cloud.png");
		floorImage = GameEngine.loadImage("/game/player.png");
		shadowImage = GameEngine.loadImage("/game/shadow.png");
		shieldImage = GameEngine.loadImage("/game/shield.png");
		hurtIcon = GameEngine.loadImage("/game/slow.png");
		bannerImage = GameEngine.loadImage("/game/banner.png");
		particleImage = GameEngine.loadImage("/game/coin.png");
		helperImage = GameEngine.loadImage("/game/helper.png");
		numberSheet = GameEngine.loadImage("/shop/number.png");
		swordImages = frames("/game/hit.png", 2);
		jumpImages = frames("/game/magnet.png", 4);
		runImages = frames("/game/dash.png", 4);
		hitImages = frames("/game/hp.png", 2);
		deathImages = frames("/game/blast.png", 5);
		attackImages = frames("/game/hurt.png", 4);
		bannerImages = frames("/game/warning.png", 2);
		pickupImages = frames("/game/shot.png", 5);
		enemyImages = new Image[5][];
		for (int i = 0; i < 5; i++) enemyImages[i] = frames("/game/enemy_" + i + ".png", 2);
	}

	/** Cuts a strip of equal frames, laid out left to right. */
	private static Image[] frames(String path, int count) {
		// A null from a missing strip makes getWidth throw here.
		Image strip = GameEngine.loadImage(path);
		// Integer division drops any leftover columns on the right. For example, a 203 px strip of
		// 2 frames gives two 101 px frames.
		int width = strip.getWidth() / count;
		Image[] frames = new Image[count];
		for (int i = 0; i < count; i++) frames[i] = Image.createImage(strip, i * width, 0, width, strip.getHeight(), 0);
		return frames;
	}

	public void unloadImages() {
		background = cloudImage = floorImage = shadowImage = shieldImage = hurtIcon = bannerImage = particleImage = helperImage = numberSheet = null;
		swordImages = jumpImages = runImages = hitImages = deathImages = attackImages = bannerImages = pickupImages = null;
		enemyImages = null;
		// The references are dropped first so the collector can free the images before the next
		// scene loads its own.
		System.gc();
	}
}
