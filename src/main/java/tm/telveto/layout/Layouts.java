/*
 * Sets up games between devices over Bluetooth RFCOMM or TCP sockets, keeping the live sockets in
 * Game's static fields so the rest of the game reads and writes through them. host opens a
 * listener on a background thread, accepts devices one by one, and reads each device's name into
 * the seat table; deal then builds one shared message and sends each device its seat. join
 * connects, sends the player's name and opens a seat view on the UI thread. host and join call
 * init first, which closes and clears every socket and resets connectionMode; restart reuses the
 * open sockets without it.
 */
package tm.telveto.layout;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.Closeable;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.UUID;

import telveto.ads.Game;
import telveto.ads.MainActivity;
import tm.telveto.widget.StringRes;

/**
 * The connections to other devices: 1 Bluetooth (RFCOMM), 2 the game's server, which seats the
 * players and passes the messages on, 3 Wi-Fi (TCP). The host (seat 1) seats the devices that
 * join, each of which first sends its player name, and sends each its play_ message.
 */
public class Layouts {
    /**
     * Both the host's listenUsingRfcommWithServiceRecord and the joiner's
     * createRfcommSocketToServiceRecord use this value, so both sides must have the same one.
     */
    public static final UUID SERVICE = UUID.fromString("5b0c1f36-2d1e-4a6c-9a3e-7d2f1c0b4e51");
    // the k-th device to join takes ORDER[k]; the host sits at seat 1
    private static final int[] ORDER = {1, 3, 4, 2};
    /**
     * Holds either a BluetoothServerSocket or a ServerSocket, so it is typed Closeable. It is
     * volatile because the host thread writes it while init may close it from another thread.
     */
    private static volatile Closeable listener = null;
    /**
     * Index is seat minus 1. A taken seat holds "1" followed by the player name, and an empty
     * string means no player; deal counts the non-empty entries.
     */
    private static final String[] seats = {"", "", "", ""};

    /** Closes every socket and leaves the game between devices. */
    public static void init() {
        // A failed close is logged and skipped, so the remaining sockets are still closed.
        for (Object s : new Object[]{listener, Game.hostSocket, Game.serverSocket, Game.client1Socket, Game.client2Socket, Game.client3Socket}) {
            try {
                if (s != null) ((Closeable) s).close();
            } catch (Throwable e) {
                Game.logError("Ly_I", e.getMessage());
            }
        }
        listener = null;
        Game.hostSocket = Game.serverSocket = Game.client1Socket = Game.client2Socket = Game.client3Socket = null;
        Game.connectionMode = 0;
    }

    /**
     * Accepts either socket type; each message is sent as UTF-8 with "<X>" appended.
     */
    private static void send(Object socket, String data) throws java.io.IOException {
        OutputStream os = socket instanceof BluetoothSocket ? ((BluetoothSocket) socket).getOutputStream()
                : ((Socket) socket).getOutputStream();
        os.write((data + "<X>").getBytes("UTF-8"));
        os.flush();
    }

    private static String text(byte[] bs) {
        // Drops the last four bytes of a received message. A null message stays null.
        return bs == null ? null : new String(bs, 0, bs.length - 4);
    }

    /** Waits for Game.playerCount - 1 devices (mode 3 on Game.port, mode 1 over Bluetooth), then deals. */
    public static void host(final MainActivity activity, final int mode) {
        init();
        Game.connectionMode = mode;
        new Thread() {
            public void run() {
                try {
                    // The count is clamped to 2..4: a playerCount of 6 gives 4, so three devices
                    // are accepted.
                    int n = Math.max(2, Math.min(4, Game.playerCount));
                    seats[0] = "1" + Game.playerName;
                    seats[1] = seats[2] = seats[3] = "";
                    if (mode == 1) {
                        listener = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord("game", SERVICE);
                    } else {
                        ServerSocket ss = new ServerSocket();
                        ss.setReuseAddress(true);
                        ss.bind(new InetSocketAddress(Game.port));
                        listener = ss;
                    }
                    Game.log("Ly_H", "wait_" + (n - 1) + "_port_" + Game.port);
                    Game.showMessage(74, 0);
                    // accept blocks until a device connects. k starts at 1 so that ORDER[k] never
                    // gives a device the host's seat 1. Each socket is stored before its name is
                    // read, so init can still close it.
                    for (int k = 1; k < n; k++) {
                        Object s = mode == 1 ? ((BluetoothServerSocket) listener).accept() : ((ServerSocket) listener).accept();
                        if (k == 1) Game.client1Socket = s;
                        else if (k == 2) Game.client2Socket = s;
                        else Game.client3Socket = s;
                        // The first message from each device is its player name, which join sends
                        // right after connecting.
                        String name = text(Game.readMessage(s));
                        seats[ORDER[k] - 1] = "1" + name;
                        Game.log("Ly_J", "seat_" + ORDER[k] + "_" + name);
                    }
                    // Closing the listener once every seat is filled stops further devices from
                    // joining.
                    listener.close();
                    listener = null;
                    deal(activity, true);
                } catch (Throwable e) {
                    Game.logError("Ly_H", e.getMessage());
                }
            }
        }.start();
    }

    /**
     * The host sends every device its play_ message, then opens its own seat. Each device answers
     * over_: the host reads it itself before the first game, the readers of the game on read it
     * before the next.
     */
    private static void deal(final MainActivity activity, boolean first) throws java.io.IOException {
        int n = 0;
        for (String s : seats)
            if (s.length() > 0) n++;
        // Random number, "1", game type, player count, then the four seat entries. For example,
        // host Ann and one device Bo with game type 0 give "r_1_0_2_1Ann__1Bo_".
        final String common = new Random().nextInt(Integer.MAX_VALUE) + "_1_" + Game.gameType + "_" + n + "_"
                + seats[0] + "_" + seats[1] + "_" + seats[2] + "_" + seats[3];
        Object[] clients = {Game.client1Socket, Game.client2Socket, Game.client3Socket};
        for (int k = 0; k < clients.length; k++)
            if (clients[k] != null) send(clients[k], "play_" + ORDER[k + 1] + "_" + common);
        for (Object c : clients) {
            String m = "";
            // On the first deal only, the host blocks reading each device's messages until one
            // starts with "over". A null read ends the wait for that device.
            while (first && c != null && m != null && !m.startsWith("over"))
                m = text(Game.readMessage(c));
        }
        Game.ui(new Runnable() {
            public void run() {
                // The host's own view gets seat 1 prepended, then the same fields the devices
                // receive.
                new BaseSeatView(activity).startGame(("1_" + common).split("_"));
            }
        });
    }

    /** Joins a game: mode 3 Wi-Fi at host:port, 2 the game's server at host:port, 1 Bluetooth at a device address. */
    public static void join(final MainActivity activity, final int mode, final String address) {
        init();
        Game.connectionMode = mode;
        new Thread() {
            public void run() {
                try {
                    Object s;
                    if (mode == 1) {
                        BluetoothSocket bs = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(SERVICE);
                        bs.connect();
                        s = bs;
                    } else {
                        // Splits at the last colon, so the host part may itself contain colons. A
                        // bad port makes parseInt throw, which ends up in the catch below.
                        int i = address.lastIndexOf(':');
                        s = new Socket(address.substring(0, i), Integer.parseInt(address.substring(i + 1)));
                    }
                    // Only the server mode stores its socket in serverSocket; Bluetooth and Wi-Fi
                    // both use hostSocket.
                    if (mode == 2) Game.serverSocket = s;
                    else Game.hostSocket = s;
                    // The name goes first because the host reads it before seating the device.
                    send(s, Game.playerName);
                    Game.log("Ly_C", "joined_" + address);
                    Game.showMessage(74, 0);
                    Game.ui(new Runnable() {
                        public void run() {
                            // The seat comes with the play_ message; any seat above 1 reads from the host.
                            new BaseSeatView(activity, mode, 2);
                        }
                    });
                } catch (Throwable e) {
                    // On any failure the user sees message 28 and the connection mode returns to
                    // 0.
                    Game.logError("Ly_C", e.getMessage());
                    Game.showMessage(28, 1);
                    Game.connectionMode = 0;
                }
            }
        }.start();
    }

    /** The next game between the same devices: the host deals again; through the server, seat 1 asks it to. */
    public static void restart(MainActivity activity) {
        final MainActivity a = activity;
        new Thread() {
            public void run() {
                try {
                    // Through the server, only a bare play_ request is sent. Otherwise the host
                    // deals again with first false, so it does not wait for over_ messages. This
                    // runs on a new thread because both branches do network writes.
                    if (Game.connectionMode == 2) send(Game.serverSocket, "play_");
                    else deal(a, false);
                } catch (Throwable e) {
                    Game.logError("Ly_R", e.getMessage());
                }
            }
        }.start();
    }
}
