/*
 * Checks ValueBuffer's typed value lists and SocketClient's framing against hand-built bytes and a
 * local ServerSocket. A frame is a 12-byte header of three ints, (length << 4) | cmd, channel and
 * code, followed by the ValueBuffer payload, where length counts the frame minus its first four
 * bytes. The socket tests record each SocketClient callback as a string and compare the whole
 * sequence, so order matters as well as content.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** ValueBuffer's lists and SocketClient's frames. */
public class ProtocolTest {
    /** A read-mode buffer over the given payload bytes, as SocketClient builds it from a frame. */
    static ValueBuffer read(byte[] payload, int length) {
        // The payload follows a zeroed 12-byte header, and the length passed is payload plus 8, as
        // a frame's length field carries.
        byte[] frame = new byte[12 + length];
        System.arraycopy(payload, 0, frame, 12, length);
        return new ValueBuffer(frame, length + 8, 0, null);
    }

    static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            out[i] = (byte) values[i];
        return out;
    }

    @Test
    public void aWrittenListReadsBackWithItsTypesAndBounds() {
        // A new buffer is in write mode: it counts what is written but refuses reads.
        ValueBuffer out = new ValueBuffer();
        out.writeInt(-7);
        out.writeString("ab");
        out.writeInt(274);
        assertEquals(3, out.getCount());
        assertThrows(IllegalArgumentException.class, () -> out.readInt(0));
        ValueBuffer in = read(out.buffer, out.getPosition());
        // getCount gives 4 on the read side against 3 on the write side.
        assertEquals(4, in.getCount());
        assertEquals(-7, in.readInt(0));
        assertEquals("ab", in.readString(1));
        assertEquals(274, in.readInt(2));
        // Reading with the wrong type, reading past the end and writing to a read buffer all
        // throw.
        assertThrows(IllegalArgumentException.class, () -> in.readInt(1));
        assertThrows(IllegalArgumentException.class, () -> in.readString(0));
        assertThrows(IllegalArgumentException.class, () -> in.readInt(3));
        assertThrows(IllegalArgumentException.class, () -> in.writeInt(1));
        // A malformed payload is rejected, and so is an array of 20 bytes given length 20, 4 bytes
        // fewer than read() builds for that length.
        assertThrows(IllegalArgumentException.class, () -> read(bytes(134, 1, 0, 0, 0, 9), 6));
        assertThrows(IllegalArgumentException.class, () -> new ValueBuffer(new byte[20], 20, 0, null));
    }

    @Test
    public void nestedListsOfIntsReadAsArrays() {
        byte[] list = bytes(134, 1, 0, 0, 0, 134, 2, 0, 0, 0,
                134, 2, 0, 0, 0, 1, 5, 0, 0, 0, 1, 6, 1, 0, 0,
                134, 1, 0, 0, 0, 1, 7, 0, 0, 0);
        int[][] arrays = read(list, list.length).readIntArrays(0);
        assertEquals(2, arrays.length);
        assertArrayEquals(new int[] {5, 262}, arrays[0]);
        assertArrayEquals(new int[] {7}, arrays[1]);
        // Changing the byte at index 15 must make the nested read fail.
        list[15] = (byte) 131;
        assertThrows(IllegalArgumentException.class, () -> read(list, list.length).readIntArrays(0));
    }

    /**
     * Records each callback as a string in a synchronized Vector, since the test thread polls it
     * while the client adds to it.
     */
    static class Recorder extends SocketClient {
        final List<String> received = new Vector<String>();

        Recorder(int port) {
            super("127.0.0.1", port);
        }

        protected void onOpen() {}
        protected void onClosed() {}
        protected void onError() {
            received.add("error");
        }

        protected void onStop() {
            received.add("stopped");
        }

        protected void onMessage(int code, ValueBuffer message) {
            // A frame without payload arrives as a null message and is recorded as none; otherwise
            // its first int is recorded.
            received.add(code + "=" + (message == null ? "none" : String.valueOf(message.readInt(0))));
        }

        protected void onCommand(int channel, int code) {
            received.add("command " + channel + "=" + code);
        }
    }

    static byte[] frame(int cmd, int channel, int code, int... values) {
        ValueBuffer payload = new ValueBuffer();
        for (int value : values)
            payload.writeInt(value);
        byte[] frame = new byte[12 + payload.getPosition()];
        // The length field is the frame size minus 4, that is 8 + payload, shifted past the 4-bit
        // cmd.
        System.arraycopy(Enemy.toBytes(((frame.length - 4) << 4) | cmd), 0, frame, 0, 4);
        System.arraycopy(Enemy.toBytes(channel), 0, frame, 4, 4);
        System.arraycopy(Enemy.toBytes(code), 0, frame, 8, 4);
        System.arraycopy(payload.buffer, 0, frame, 12, payload.getPosition());
        return frame;
    }

    /**
     * Waits up to 2 s without asserting; the final comparison does the checking.
     */
    static void waitFor(List<String> received, int count) throws InterruptedException {
        for (int i = 0; i < 100 && received.size() < count; i++)
            Thread.sleep(20);
    }

    @Test
    public void framesAreCutFromTheStreamWhateverTheReadsBringAndABadLengthIsDropped() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            Recorder client = new Recorder(server.getLocalPort());
            client.start();
            Socket socket = server.accept();
            OutputStream out = socket.getOutputStream();
            byte[] first = frame(2, 0, 11, 1);
            // Cuts the first frame after 7 bytes, inside the header, and pauses, so the client
            // must keep the partial header until the rest arrives.
            out.write(first, 0, 7);
            out.flush();
            Thread.sleep(200);
            out.write(first, 7, first.length - 7);
            out.flush();
            waitFor(client.received, 1);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            // Three frames arrive in one write: the cmd-4 frame reaches onCommand with its channel
            // and its second value, and the frame with length 8 has no payload.
            all.write(frame(4, 9, 1603122901, 0, 450649561));
            all.write(frame(2, 0, 13, 3));
            all.write(bytes(8 << 4 | 2, 0, 0, 0, 0, 0, 0, 0, 14, 0, 0, 0));
            out.write(all.toByteArray());
            out.flush();
            waitFor(client.received, 4);
            // A length of 4 is shorter than the 8 bytes of channel and code; this frame is dropped
            // without an error callback, and the next frame still arrives.
            out.write(bytes(4 << 4 | 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
            out.flush();
            Thread.sleep(200);
            out.write(frame(2, 0, 15, 5));
            out.flush();
            waitFor(client.received, 5);
            assertEquals("[11=1, command 9=450649561, 13=3, 14=none, 15=5]", client.received.toString());

            ValueBuffer payload = new ValueBuffer();
            payload.writeInt(3);
            // Outgoing frames must match frame() byte for byte.
            client.sendFrame(2, 9, 21, payload);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] sent = new byte[12 + payload.getPosition()];
            in.readFully(sent);
            assertArrayEquals(frame(2, 9, 21, 3), sent);
            client.close();
            socket.close();
        }
    }

    @Test
    public void aConnectionTheServerClosesStopsTheClientAndTheNextStartOpensANewOne() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // The timeout keeps accept from blocking the test if the client never connects.
            server.setSoTimeout(3000);
            Recorder client = new Recorder(server.getLocalPort());
            // Closing before any start records nothing.
            client.close();
            client.start();
            // A connection the server closes at once makes the client report error, then stopped.
            server.accept().close();
            waitFor(client.received, 2);
            assertEquals("[error, stopped]", client.received.toString());
            client.start();
            Socket socket = server.accept();
            socket.getOutputStream().write(frame(2, 0, 16, 6));
            waitFor(client.received, 3);
            assertEquals("16=6", client.received.get(2));
            // Closing from the client side records a stop but no error.
            client.close();
            waitFor(client.received, 4);
            assertEquals("[error, stopped, 16=6, stopped]", client.received.toString());
            socket.close();
        }
    }
}
