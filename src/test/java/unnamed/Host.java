package unnamed;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.bravaro.ftxz.main.GameEngine;

/** Brings up MicroEmulator's Headless host in this test JVM, running the MIDlet with a JAD of the
 * given properties (name, value, ...), and hands back the running MIDlet. */
public final class Host {
    public static MIDlet start(String... properties) throws Exception {
        // A JAD needs these header lines for the MIDlet to start.
        StringBuilder jad = new StringBuilder("MIDlet-1: ftxz,,com.bravaro.ftxz.main.MainMIDlet\nMIDlet-Name: ftxz\n"
                + "MIDlet-Vendor: ftxz\nMIDlet-Version: 1.0\n");
        // The arguments are name and value pairs, so their count must be even.
        for (int i = 0; i < properties.length; i += 2)
            jad.append(properties[i]).append(": ").append(properties[i + 1]).append('\n');
        File file = File.createTempFile("ftxz", ".jad");
        file.deleteOnExit();
        Files.write(file.toPath(), jad.toString().getBytes("UTF-8"));
        // The host runs the MIDlet in this JVM, so the test can reach it through MIDletBridge.
        Headless.main(new String[] {"com.bravaro.ftxz.main.MainMIDlet", "--propertiesjad", file.getPath()});
        // This polls every 50 ms, up to 200 times, about 10 s in all.
        for (int i = 0; i < 200; i++) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && midlet.getClass().getName().endsWith("MainMIDlet"))
                return midlet;
            Thread.sleep(50);
        }
        throw new IllegalStateException("the MIDlet did not start");
    }

    /** Hands the keys to the engine's current scene, as its keyPressed does, between two ticks. */
    public static void press(GameEngine engine, int... keys) {
        // The engine's lock keeps a tick from running between two of the keys.
        synchronized (engine) {
            for (int key : keys)
                engine.scene.handleKey(key);
        }
    }
}
