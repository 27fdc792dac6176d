package platform;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.Enemy;
import unnamed.ValueBuffer;

/**
 * Stand-in for the platform's login, game, billing and save server, which can't be had here. One
 * port on 127.0.0.1 serves both sign-in stages: the login stage redirects the client to the address
 * and port it reached. It speaks SocketClient's frames (a 12-byte little-endian header of
 * (length << 4) | cmd, objectID and code, then a ValueBuffer payload). The balance starts at 0 and
 * recharges are refused as unpaid (code 101); only a test's own call sets a balance or makes
 * recharges pay. The save and the best score live in memory.
 */
public final class PlatformServer implements Runnable {
    private static final int LOGIN_STAGE = 462396213, GAME_STAGE = 1324955614, UNPAID = 101;

    private final ServerSocket server;
    private int nextChannel = 1;
    private int balance;
    private boolean rechargesPay;
    private String save = "";
    private int bestScore;

    public PlatformServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this, "platform-server");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** For tests only. */
    public synchronized void setBalance(int balance) {
        this.balance = balance;
    }

    /** For tests only: recharges add yuan x 100 to the balance instead of being refused. */
    public synchronized void setRechargesPay(boolean pay) {
        rechargesPay = pay;
    }

    public synchronized int getBalance() {
        return balance;
    }

    public synchronized String getSave() {
        return save;
    }

    public synchronized int getBestScore() {
        return bestScore;
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                new Thread(() -> serve(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] header = new byte[12];
            while (true) {
                in.readFully(header);
                int length = Enemy.readInt(header, 0) >>> 4;
                byte[] frame = new byte[length + 4];
                System.arraycopy(header, 0, frame, 0, 12);
                in.readFully(frame, 12, length - 8);
                ValueBuffer payload = length > 8 ? new ValueBuffer(frame, length, 0, null) : null;
                answer(socket, out, header[0] & 0x0f, Enemy.readInt(header, 4), Enemy.readInt(header, 8), payload);
            }
        } catch (IOException e) {
            // the client has gone
        }
    }

    private synchronized void answer(Socket socket, OutputStream out, int cmd, int channel, int code, ValueBuffer in)
            throws IOException {
        ValueBuffer reply = new ValueBuffer();
        if (cmd == 4 && code == 2056591447) {
            int stage = in.readInt(0);
            int id = nextChannel++;
            reply.writeInt(stage);
            reply.writeInt(in.readInt(1));
            send(out, 4, id, 1603122901, reply);
            if (stage == GAME_STAGE) {
                reply = new ValueBuffer();
                reply.writeInt(0);
                reply.writeString(in.readString(5).split(",")[0]);
                send(out, 2, id, 1703648259, reply);
            }
            return;
        }
        switch (code) {
        case -1042135354: // credentials at the login stage: redirect to this server
            reply.writeInt(0);
            reply.writeString(socket.getLocalAddress().getHostAddress());
            reply.writeInt(socket.getLocalPort());
            reply.writeString("session" + channel);
            reply.writeString(in.readString(2));
            send(out, 2, channel, 503556055, reply);
            break;
        case -263776582: // balance
            reply.writeInt(balance);
            send(out, 2, channel, 1867285764, reply);
            break;
        case -1850454379: // best score
            reply.writeInt(bestScore);
            send(out, 2, channel, -358429784, reply);
            break;
        case 1467982357: // spend coins: price, item id
            if (balance >= in.readInt(0)) {
                balance -= in.readInt(0);
                reply.writeInt(0);
                reply.writeInt(balance);
            } else {
                reply.writeInt(UNPAID);
            }
            send(out, 2, channel, -1143153939, reply);
            break;
        case 13632283: // recharge: yuan
            if (rechargesPay) {
                balance += in.readInt(0) * 100;
                reply.writeInt(0);
                reply.writeInt(balance);
            } else {
                reply.writeInt(UNPAID);
            }
            send(out, 2, channel, 13632283, reply);
            break;
        case -821659321: // write the save
            save = in.readString(0);
            break;
        case -1050536021: // read the save
            reply.writeString("save");
            reply.writeString(save);
            send(out, 2, channel, 1084848482, reply);
            break;
        case 225489659: // score
            bestScore = Math.max(bestScore, in.readInt(0));
            break;
        }
    }

    private static void send(OutputStream out, int cmd, int channel, int code, ValueBuffer payload) throws IOException {
        int length = 8 + payload.getPosition();
        out.write(Enemy.toBytes((length << 4) | cmd));
        out.write(Enemy.toBytes(channel));
        out.write(Enemy.toBytes(code));
        out.write(payload.buffer, 0, payload.getPosition());
        out.flush();
    }

    /** Serves on the port given (9090 if none) until the process is ended. */
    public static void main(String[] args) throws Exception {
        PlatformServer server = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 9090);
        System.out.println("platform stand-in on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
