/*
 * Starts the MIDlet without a token property and checks the path that follows: no session is
 * opened, the SDK's configuration error is shown, calls that need the network switch it to an
 * offline message, and FIRE on that dialog ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.bravaro.ftxz.main.GameEngine;

public class MissingPropertyTest {
    @Test
    public void aJadWithoutTheTokenShowsTheSdkErrorWhoseOkEndsTheProgram() throws Exception {
        MIDlet midlet = Host.start("userid", "u1", "ip", "127.0.0.1", "port", "1", "gameid", GameEngine.GAME_ID);
        // the MIDlet's own engine shows its SDK's error first; this test's engine shows it after that
        for (int i = 0; i < 100 && !String.valueOf(Display.getDisplay(midlet).getCurrent()).startsWith("unnamed.GameCanvas"); i++)
            Thread.sleep(20);
        GameEngine engine = new GameEngine(midlet);
        engine.start();
        // Without a token no session is created.
        assertNull(engine.sdk.session);
        assertTrue(GameCanvas.errorShown);
        // Display.setCurrent is queued to MicroEmulator's event thread
        for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() != engine.sdk; i++)
            Thread.sleep(20);
        assertSame(engine.sdk, Display.getDisplay(midlet).getCurrent());
        assertTrue(RechargeDialog.text.startsWith("\u53c2\u6570\u914d\u7f6e\u9519\u8bef"));
        // Saving, submitting a score and buying while offline must not throw, and they leave the
        // dialog on its offline message.
        engine.saveGame();
        engine.sdk.submitScore(1, 10);
        engine.purchaseGoods(0);
        assertTrue(RechargeDialog.text.startsWith("\u76ee\u524d\u5904\u4e8e\u79bb\u7ebf"));
        // -5 is FIRE, as PlatformTest names it.
        engine.sdk.renderer.handleKey(-5);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
