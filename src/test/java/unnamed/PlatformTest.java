/*
 * Drives the engine's SDK against a PlatformServer on a free local port. It checks sign-in,
 * buying, recharges, the save and score submission through the server's state and the static
 * fields of GameCanvas and GameEngine. The server and the MIDlet are shared by all tests, and
 * balances, recharge payment and those statics carry over between tests, so each test signs in a
 * new engine and resets what it checks. Dialog progress is read from the dialog's private state
 * field by reflection.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.bravaro.ftxz.main.GameEngine;

import platform.PlatformServer;

/** The SDK's jobs against the platform server's stand-in: sign-in, purchases, recharges, save, score. */
public class PlatformTest {
    static final int RIGHT = -4, FIRE = -5, BACK = -7;
    static PlatformServer server;
    static MIDlet midlet;

    @BeforeClass
    public static void startServerAndHost() throws Exception {
        // Port 0 lets the system pick a free port, which is handed to the MIDlet as its port
        // property.
        server = new PlatformServer(0);
        midlet = Host.start("userid", "u1", "ip", "127.0.0.1", "port", String.valueOf(server.getPort()),
                "token", "t", "gameid", GameEngine.GAME_ID);
    }

    /**
     * Polls every 50 ms for up to 100 rounds, about 5 s, then asserts once more so that a timeout
     * fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the program's engine and waits until it has signed in and heard its balance. */
    static GameEngine signedIn(int balance) throws Exception {
        // The balance is set before start because sign-in reads it; GameCanvas.balance is reset to
        // -1 so the wait can't pass on a value left by an earlier test.
        server.setBalance(balance);
        GameCanvas.balance = -1;
        GameEngine engine = new GameEngine(midlet);
        engine.start();
        waitFor(() -> engine.sdk.session.getState() == 1 && GameCanvas.balance == balance);
        return engine;
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Rethrows unchecked so it can be called inside waitFor's lambdas.
     */
    static int dialogState(GameEngine engine) {
        try {
            return (Integer) field(engine.sdk.renderer, "state");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void type(RechargeDialog dialog, String digits) {
        for (char digit : digits.toCharArray())
            dialog.handleKey(digit);
    }

    @Test
    public void signsInThroughTheLoginServerAndTheGameServerThenReadsBalanceAndBestScore() throws Exception {
        GameCanvas.bestScore = -1;
        signedIn(250);
        waitFor(() -> GameCanvas.bestScore == server.getBestScore());
        assertEquals(250, GameCanvas.balance);
    }

    @Test
    public void buyingWithEnoughBalanceSpendsItCountsTheGoodsAndSaves() throws Exception {
        GameEngine engine = signedIn(300);
        int owned = GameEngine.goodsCounts[1];
        ShopScene shop = new ShopScene(engine);
        engine.setScene(shop);
        // RIGHT then FIRE picks good index 1 and opens the dialog in state 1.
        Host.press(engine, RIGHT, FIRE);
        assertEquals(1, dialogState(engine));
        engine.sdk.renderer.handleKey(FIRE);
        // 300 falling to 100 means this good costs 200.
        waitFor(() -> GameEngine.goodsCounts[1] == owned + 1 && GameCanvas.balance == 100);
        assertEquals(100, server.getBalance());
        waitFor(() -> server.getSave().startsWith("0," + (owned + 1) + ","));
        assertSame(shop, engine.scene);
    }

    @Test
    public void tooLittleBalanceAsksForARechargeWhoseCodeIsCheckedAndWhichIsRefusedUnpaid() throws Exception {
        GameEngine engine = signedIn(0);
        RechargeDialog dialog = engine.sdk.renderer;
        engine.setScene(new ShopScene(engine));
        Host.press(engine, FIRE);
        // With balance 0 the dialog offers a recharge (state 2), then the code check (state 5) for
        // amount 5.
        dialog.handleKey(FIRE);
        assertEquals(2, dialogState(engine));
        dialog.handleKey(FIRE);
        assertEquals(5, GameCanvas.rechargeAmount);
        assertEquals(5, dialogState(engine));
        // The answer is private and changes on each visit to the check, so it is read again below.
        String code = String.valueOf(field(dialog, "captchaAnswer"));
        dialog.handleKey(FIRE);
        assertTrue((Boolean) field(dialog, "captchaError"));
        // Keeps the first three digits and changes the last: 4821 becomes 4829, and 4829 becomes
        // 4820.
        type(dialog, code.substring(0, 3) + (code.endsWith("9") ? "0" : "9"));
        dialog.handleKey(FIRE);
        assertEquals("", field(dialog, "captchaInput").toString());
        type(dialog, "12345");
        dialog.handleKey(BACK);
        // Holds when input stops at four digits and BACK removes one: 1234, then 123.
        assertEquals("123", field(dialog, "captchaInput").toString());
        // RIGHT then FIRE leaves the check and returns to the recharge offer.
        dialog.handleKey(RIGHT);
        dialog.handleKey(FIRE);
        assertEquals(2, dialogState(engine));
        dialog.handleKey(FIRE);
        code = String.valueOf(field(dialog, "captchaAnswer"));
        type(dialog, code);
        dialog.handleKey(FIRE);
        // The server refuses unpaid recharges with 101, which the dialog shows in message state 4.
        waitFor(() -> RechargeDialog.text.endsWith("101") && dialogState(engine) == 4);
        assertEquals(0, server.getBalance());
        dialog.handleKey(FIRE);
        assertTrue(engine.scene instanceof ShopScene);
        assertFalse(GameCanvas.shown);
    }

    @Test
    public void aPaidRechargeIsSpentOnTheGoods() throws Exception {
        GameEngine engine = signedIn(0);
        // Paid recharges add yuan × 100, so amount 5 gives 500; good index 0 then costs 100,
        // leaving 400.
        server.setRechargesPay(true);
        int owned = GameEngine.goodsCounts[0];
        engine.setScene(new ShopScene(engine));
        Host.press(engine, FIRE);
        engine.sdk.renderer.handleKey(FIRE);
        engine.sdk.renderer.handleKey(FIRE);
        type(engine.sdk.renderer, String.valueOf(field(engine.sdk.renderer, "captchaAnswer")));
        engine.sdk.renderer.handleKey(FIRE);
        waitFor(() -> GameEngine.goodsCounts[0] == owned + 1);
        assertEquals(400, server.getBalance());
        // The server outlives this test, and the refusal test needs unpaid recharges.
        server.setRechargesPay(false);
    }

    @Test
    public void theSaveIsReadBackAtTheNextSignIn() throws Exception {
        GameEngine engine = signedIn(0);
        Arrays.fill(GameEngine.goodsCounts, 0);
        GameEngine.goodsCounts[5] = 3;
        GameEngine.totalCoins = 42;
        engine.saveGame();
        // Counts come first, with index 5 as the sixth field, and totalCoins comes last.
        waitFor(() -> server.getSave().equals("0,0,0,0,0,3,0,0,0,42"));
        // Cleared so that only the next sign-in's read of the save can restore them.
        Arrays.fill(GameEngine.goodsCounts, 0);
        GameEngine.totalCoins = 0;
        signedIn(0);
        waitFor(() -> GameEngine.goodsCounts[5] == 3 && GameEngine.totalCoins == 42);
    }

    @Test
    public void gameOverSubmitsTheDistanceWhenItBeatsTheBestScore() throws Exception {
        GameCanvas.bestScore = -1;
        GameEngine engine = signedIn(0);
        waitFor(() -> GameCanvas.bestScore == server.getBestScore());
        int best = GameCanvas.bestScore;
        Game game = new Game(engine);
        GameEngine.distance = best + 500;
        // Building a ConfirmScene with 7 submits the distance when it beats the best.
        new ConfirmScene(engine, 7, game);
        waitFor(() -> server.getBestScore() == best + 500);
        GameEngine.distance = best + 100;
        new ConfirmScene(engine, 7, game);
        assertEquals(best + 500, GameCanvas.bestScore);
        // Gives any submission time to reach the server before checking it.
        Thread.sleep(200);
        assertEquals(best + 500, server.getBestScore());
    }

    /**
     * Wraps one int as a received payload, the shape onMessage takes for an error code.
     */
    static ValueBuffer code(int code) {
        ValueBuffer out = new ValueBuffer();
        out.writeInt(code);
        return ProtocolTest.read(out.buffer, out.getPosition());
    }

    @Test
    public void errorCodesShowTheirMessageOrAreOnlyLogged() throws Exception {
        GameEngine engine = signedIn(0);
        String[][] shown = {{"1", "\u8fde\u63a5\u4e2d\u65ad"}, {"9", "\u8fde\u63a5\u4e2d\u65ad"},
                {"105", "16800000"}, {"117", "117"}, {"101", "101"}};
        for (String[] each : shown) {
            RechargeDialog.text = "";
            engine.sdk.session.onMessage(46332108, code(Integer.parseInt(each[0])));
            assertTrue(each[0], RechargeDialog.text.contains(each[1]));
            // Each shown code leaves the dialog in message state 4; resetting it to 0 lets the
            // next code start from state 0.
            assertEquals(4, dialogState(engine));
            engine.sdk.renderer.setState(0);
        }
        // These codes must leave both the text and the dialog state untouched.
        for (int logged : new int[] {115, 4}) {
            RechargeDialog.text = "";
            engine.sdk.session.onMessage(46332108, code(logged));
            assertEquals("", RechargeDialog.text);
            assertEquals(0, dialogState(engine));
        }
        engine.sdk.hide();
    }
}
