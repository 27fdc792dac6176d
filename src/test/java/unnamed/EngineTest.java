/*
 * Drives the engine through its scenes inside a headless MicroEmulator host whose JAD points at a
 * local address, so SDK purchases end in its offline message. One engine and its ticking thread
 * are shared by every test here, and each test sets the scene it starts from. Keys go through
 * Host.press, which holds the engine's lock as keyPressed does, so no tick runs between them.
 * render paints the current scene onto an off-screen 640x530 image, so a scene that cannot draw
 * fails the test.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.bravaro.ftxz.main.GameEngine;

/** The engine as the MIDlet starts it, with no platform server to reach: menus, shop, confirm, game over. */
public class EngineTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;
    static GameEngine engine;

    @BeforeClass
    public static void startEngine() throws Exception {
        MIDlet midlet = Host.start("userid", "u1", "ip", "127.0.0.1", "port", "1", "token", "t", "gameid", GameEngine.GAME_ID);
        engine = new GameEngine(midlet);
        engine.start();
    }

    static void render() {
        engine.scene.render(Image.createImage(640, 530).getGraphics());
    }

    @Test
    public void menuOpensTheShopAndBackKeysReturnToIt() {
        engine.setScene(new MainMenuScene(engine));
        Host.press(engine, FIRE);
        assertTrue(engine.scene instanceof ShopScene);
        render();
        Host.press(engine, BACK);
        assertTrue(engine.scene instanceof MainMenuScene);
        // FIRE opens a shop from the menu, and the shop must turn the '0' key (48) back into a
        // main menu too.
        Host.press(engine, FIRE, 48);
        assertTrue(engine.scene instanceof MainMenuScene);
    }

    /** Opens a new shop, walks it with the keys and fires: the goods picked, or -1 for the start button. */
    static int pick(int... keys) {
        ShopScene shop = new ShopScene(engine);
        engine.setScene(shop);
        Host.press(engine, keys);
        render();
        // Cleared first, so the value read after the SDK dialog is the one the shop set when FIRE
        // asked for a purchase.
        GameEngine.selectedGoods = -1;
        Host.press(engine, FIRE);
        if (engine.scene instanceof ConfirmScene)
            return -1;
        // offline: the SDK shows its message, and its OK returns to the shop with its images
        assertTrue(RechargeDialog.text.startsWith("\u76ee\u524d\u5904\u4e8e\u79bb\u7ebf"));
        // OK on the SDK's dialog must bring back the very same shop object, not a new one.
        engine.sdk.renderer.handleKey(FIRE);
        assertSame(shop, engine.scene);
        render();
        return GameEngine.selectedGoods;
    }

    @Test
    public void shopCursorWalksTheGoodsAndTheStartButton() {
        // Each pick starts from a new shop; -1 is the start button, which two DOWNs reach and a
        // further DOWN or RIGHT keeps, while LEFT and UP at the first goods stay on goods 0.
        assertEquals(0, pick(LEFT, UP));
        assertEquals(3, pick(RIGHT, RIGHT, RIGHT));
        assertEquals(8, pick(RIGHT, RIGHT, RIGHT, DOWN));
        assertEquals(8, pick(RIGHT, RIGHT, RIGHT, RIGHT, DOWN));
        assertEquals(1, pick(RIGHT, DOWN, UP));
        assertEquals(5, pick(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT));
        assertEquals(-1, pick(DOWN, DOWN));
        assertEquals(-1, pick(DOWN, DOWN, DOWN, RIGHT));
        assertEquals(7, pick(DOWN, DOWN, UP));
    }

    @Test
    public void startButtonAsksFirstThenNoReturnsToTheShopAndYesStartsAGame() {
        ShopScene shop = new ShopScene(engine);
        engine.setScene(shop);
        Host.press(engine, DOWN, DOWN, FIRE);
        assertTrue(engine.scene instanceof ConfirmScene);
        render();
        Host.press(engine, RIGHT, FIRE);
        assertSame(shop, engine.scene);
        render();
        // The returned shop keeps its cursor on the start button, so the first FIRE asks again and
        // the second answers yes, the confirm's default.
        Host.press(engine, FIRE, FIRE);
        assertTrue(engine.scene instanceof Game);
        // The game's render reads lists that tick changes on the engine thread, so it is drawn
        // under the engine's lock.
        synchronized (engine) {
            render();
        }
    }

    /** Starts a game and lets its player be hit by an enemy with no timer running. */
    static Game lose() {
        // Holding the lock keeps the engine thread from ticking while the game is arranged.
        synchronized (engine) {
            Game game = new Game(engine);
            engine.setScene(game);
            while (game.player.y > 500)
                game.tick();
            // The shield timer is cleared so that the enemy's contact counts as a hit.
            game.timers[2][2] = 0;
            game.enemies.removeAllElements();
            game.enemies.addElement(new Enemy(game.player.x, 0, game, 0));
            ((Enemy) game.enemies.elementAt(0)).hitBox.y = game.player.hitBox.y;
            // Stops once the game has handed over to the game over, so the game left behind is not
            // ticked again.
            for (int i = 0; i < 3 && engine.scene == game; i++)
                game.tick();
            return game;
        }
    }

    @Test
    public void gameOverShowsTheResultThenPlaysAgainOrGoesToTheMenu() {
        lose();
        assertTrue(engine.scene instanceof ConfirmScene);
        assertEquals(9, GameEngine.state);
        render();
        // FIRE answers yes and starts a new game; after a second loss, RIGHT then FIRE answers no
        // and leads to the main menu.
        Host.press(engine, FIRE);
        assertTrue(engine.scene instanceof Game);
        lose();
        Host.press(engine, RIGHT, FIRE);
        assertTrue(engine.scene instanceof MainMenuScene);
    }
}
