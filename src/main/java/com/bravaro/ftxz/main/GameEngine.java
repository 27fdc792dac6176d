package com.bravaro.ftxz.main;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCallback;
import unnamed.GameCanvas;
import unnamed.MainMenuScene;
import unnamed.Scene;

/**
 * The MIDlet's canvas: ticks and paints the current scene about every 100 ms, hands it the keys,
 * keeps the goods and coins, and is the caller of the platform SDK (GameCanvas).
 */
public final class GameEngine extends Canvas implements GameCallback, Runnable
{
	/** The game id handed to the SDK; the JAD's gameid must equal it. */
	public static final String GAME_ID = "1001";

	/** Per goods: name, price digits, description, item id. */
	public static final String[][] goodsInfo = {
		{"减速沙漏", "100", "敌人移动减慢，游戏中按1使用。", "ftxz01"},
		{"疾风靴", "200", "高速冲刺，冲刺时不受伤害，游戏中按2使用。", "ftxz02"},
		{"金钟罩", "200", "护盾保护，期间不受伤害，游戏中按3使用。", "ftxz03"},
		{"吸金磁石", "300", "吸取金币，游戏中按4使用；开局召唤助手。", "ftxz04"},
		{"道具五", "100", "商城道具，购买后计入库存。", "ftxz05"},
		{"道具六", "100", "商城道具，购买后计入库存。", "ftxz06"},
		{"道具七", "100", "商城道具，购买后计入库存。", "ftxz07"},
		{"道具八", "100", "商城道具，购买后计入库存。", "ftxz08"},
		{"道具九", "100", "商城道具，购买后计入库存。", "ftxz09"}};
	/**
	 * One count per row of goodsInfo, in the same order. saveGame writes these counts and
	 * showArchive reads back exactly this many, so the length sets the save's layout.
	 */
	public static int[] goodsCounts = new int[9];
	/**
	 * These are static, so every scene and every engine in the same JVM shares them.
	 */
	public static int totalCoins, distance, state, selectedGoods;

	/** Tone notes (MIDI numbers) of the sound effects. */
	public final int clickSound = 72;
	private static final int HELPER_SOUND = 84;

	public Scene scene;
	public GameCanvas sdk;
	public final MIDlet midlet;

	public GameEngine(MIDlet midlet) {
		this.midlet = midlet;
		setScene(new MainMenuScene(this));
	}

	/** Creates the SDK canvas, which shows its own error screen when a JAD property is missing. */
	public void start() {
		sdk = new GameCanvas(false, midlet, this, "ftxz", GAME_ID, "1.0", null);
		new Thread(this).start();
	}

	public void run() {
		while (true) {
			// This takes the same lock as paint, the key handlers and setScene, so a scene is
			// never swapped or handed a key halfway through a tick.
			synchronized (this) {
				scene.tick();
			}
			// This stays outside the lock because serviceRepaints waits for paint, and paint needs
			// the lock. Holding the lock here would block both threads.
			repaint();
			serviceRepaints();
			try {
				// A tick comes about every 100 ms plus the time to tick and paint, so roughly ten
				// per second. On an interrupt the trace is printed and the loop goes on; this
				// thread never ends.
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	protected synchronized void paint(Graphics g) {
		scene.render(g);
	}

	protected synchronized void keyPressed(int keyCode) {
		scene.handleKey(keyCode);
	}

	protected synchronized void keyReleased(int keyCode) {
		scene.handleKeyReleased(keyCode);
	}

	/** Loads s's images and makes it the current scene. */
	public synchronized void setScene(Scene s) {
		// The images are loaded before the scene is published, so paint never draws a scene
		// without them.
		s.loadImages();
		scene = s;
	}

	/** Frees s's images. */
	public void removeScene(Scene s) {
		s.unloadImages();
	}

	/** Opens the SDK's purchase dialog for goods i. */
	public void purchaseGoods(int i) {
		// The price is parsed from the digits in column 1, for example "200" gives 200. The icon
		// is /shop/goods_icon_<i>.png.
		sdk.buyItem(loadImage("/shop/goods_icon_" + i + ".png"), Integer.parseInt(goodsInfo[i][1]),
				goodsInfo[i][2], goodsInfo[i][0], goodsInfo[i][3]);
	}

	/** Writes the save: the goods counts and the total coins, separated by commas. */
	public void saveGame() {
		StringBuffer save = new StringBuffer();
		for (int i = 0; i < goodsCounts.length; i++)
			save.append(goodsCounts[i]).append(',');
		// The text is the nine counts then the coins, each count followed by a comma. For example,
		// 1,0,2,0,0,0,0,0,0,350.
		sdk.saveArchive("", save.append(totalCoins).toString());
	}

	/** Logged in: the save is asked for. */
	public void onLoggedIn() {
		sdk.loadGame("");
	}

	/** The save's text has arrived; an empty one means there is no save yet. */
	public void showArchive(String save) {
		// A non-empty save must hold a comma after each of the nine counts, then the coins, as
		// saveGame writes it.
		if (save.length() == 0)
			return;
		int start = 0;
		for (int i = 0; i < goodsCounts.length; i++) {
			int end = save.indexOf(',', start);
			goodsCounts[i] = Integer.parseInt(save.substring(start, end));
			start = end + 1;
		}
		totalCoins = Integer.parseInt(save.substring(start));
	}

	/** The purchase of the selected goods is done. */
	public void onPurchaseDone() {
		// selectedGoods must still name the goods just bought. The new count is saved at once.
		goodsCounts[selectedGoods]++;
		saveGame();
	}

	/** The SDK's screen has closed: the engine's scene is shown again. */
	public void onExit() {
		// setScene loads the current scene's images again before it is shown.
		setScene(scene);
	}

	public void playSound() {
		playSound(HELPER_SOUND);
	}

	/** Plays a short tone; with no sound device the host fails quietly and the game goes on. */
	public void playSound(int note) {
		try {
			// The arguments are the note, 80 ms of duration and volume 60.
			Manager.playTone(note, 80, 60);
		} catch (Exception e) {
		}
	}

	/** Game events: 2 a shot fired, 3 a coin collected, 4 a banner's warning. */
	public void sendEvent(int event) {
		// Event 2 plays note 60, event 3 plays 66 and event 4 plays 72.
		playSound(48 + event * 6);
	}

	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
			// Callers get null for a missing or unreadable image.
			return null;
		}
	}
}
