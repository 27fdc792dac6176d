/*
 * Starts the MIDlet and a second engine on it, presses -2 then -5, and expects the emulator to
 * stop running that MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.bravaro.ftxz.main.GameEngine;

public class MenuExitTest {
    @Test
    public void theMenusExitEndsTheProgram() throws Exception {
        MIDlet midlet = Host.start("userid", "u1", "ip", "127.0.0.1", "port", "1", "token", "t", "gameid", GameEngine.GAME_ID);
        GameEngine engine = new GameEngine(midlet);
        engine.start();
        Host.press(engine, -2, -5);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
