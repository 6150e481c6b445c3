/*
 * Plays games between devices, with the test acting as the other device over a socket. Peer frames
 * messages with "<X>" and keeps the main looper running while it waits, so the app can act in
 * between. start launches MainActivity from extras, join connects and sends a name, handOf
 * recomputes a seat's cards from a play_ seed, and playOneBout plays a bout and checks that both
 * sides agree. The tests cover a Wi-Fi host, a refused answer and play through GameServer's relay.
 */
package telveto.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;
import tm.telveto.layout.Layouts;
import tm.telveto.ui.ChatPanel;
import tm.telveto.widget.ButtonView;
import tm.telveto.widget.InputField;
import tm.telveto.layout.Seat1View;

/** Games between devices: this device against another one played by the test over a socket. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class NetworkTest {

    /** The other device: writes and reads messages framed with "<X>". */
    static final class Peer {
        /**
         * The peer's end of the connection. For Bluetooth this is the pipe-backed socket built in
         * BluetoothTest.
         */
        final Socket socket;
        final InputStream in;

        Peer(Socket socket) throws Exception {
            this.socket = socket;
            // A 30 s read timeout on a real socket, matching read's own deadline.
            socket.setSoTimeout(30000);
            in = socket.getInputStream();
        }

        void send(String m) throws Exception {
            // Every message ends with "<X>", which is how read finds where a message ends.
            socket.getOutputStream().write((m + "<X>").getBytes("UTF-8"));
        }

        /** The next message; the app's moves wait for its confirmation, run the looper meanwhile. */
        String read() throws Exception {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // read gives up after 30 s and reports the bytes received so far.
            long end = System.currentTimeMillis() + 30000;
            while (true) {
                while (in.available() == 0) {
                    if (System.currentTimeMillis() > end) throw new AssertionError("no message after " + out);
                    // On the main thread the app's pending work has to run so that it can write. A
                    // background reader, such as the chat thread below, only sleeps.
                    if (Looper.myLooper() == Looper.getMainLooper()) StartTest.run(50);
                    else Thread.sleep(50);
                }
                // Reads one byte at a time, so it stops exactly at "<X>" and leaves the next
                // message in the stream.
                out.write(in.read());
                String s = out.toString("UTF-8");
                if (s.endsWith("<X>")) return s.substring(0, s.length() - 3);
            }
        }

        String readStarting(String prefix) throws Exception {
            String m;
            // Skips any other messages in between, such as confirmations.
            do m = read(); while (!m.startsWith(prefix));
            return m;
        }
    }

    /**
     * Created only by the relay test, and stopped in tearDown.
     */
    private GameServer server;

    @After
    public void tearDown() {
        Layouts.init();
        if (server != null) server.stop();
    }

    static int freePort() throws Exception {
        // Binding to port 0 lets the system choose a free port, which is released again for the
        // app to use.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static MainActivity start(String... extras) {
        Intent intent = new Intent();
        // Extras come as name, value pairs: "host", "wifi" sets the extra host to wifi.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Set after setup, so this game runs with short delays.
        Game.moveDelay = 20;
        Game.animSpeed = 20;
        return activity;
    }

    /** The cards seat gets from a play_ message's seed: 6 each, one at a time, seats in order. */
    static List<Integer> handOf(long seed, int seat, int[] seats) {
        // The seed shuffles cards 0 to 35 with java.util.Random. Dealing then goes round the seats
        // one card at a time, so with seats {1, 3} the shuffled positions 1, 3, 5, … 11 go to seat
        // 3.
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < 36; i++) order.add(i);
        Collections.shuffle(order, new Random(seed));
        List<Integer> hand = new ArrayList<>();
        for (int i = 0; i < 6 * seats.length; i++)
            if (seats[i % seats.length] == seat) hand.add(order.get(i));
        return hand;
    }

    static void tap(Card c) {
        c.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The app (seat 1) attacks; the peer (seat 3) beats the card if it can, else takes; both tables agree. */
    static void playOneBout(Peer peer, List<Integer> peerHand) throws Exception {
        // Waits until the turn is at seat 1, where the app plays.
        for (int t = 0; t < 100 && Game.gameView.turn != 1; t++) StartTest.run(50);
        Card attack = Game.seat1.get(0);
        tap(attack);
        String move = peer.readStarting("move_");
        // The app announces its attack with move_, and the peer has to confirm it with conf_.
        assertEquals("move_1_" + attack.value + "_", move);
        peer.send("conf_");
        int beat = -1;
        for (int v : peerHand)
            if (Game.beats(v, attack.value) && (beat < 0 || v % 9 < beat % 9)) beat = v;
        if (beat >= 0) {
            peer.send("answ_3_" + beat + "_");
            peer.readStarting("conf_");
            // Waits until the app's table has the answer in place 1.
            for (int t = 0; t < 100 && Game.table.get(1) == null; t++) StartTest.run(50);
            assertEquals(beat, Game.table.get(1).value);
        } else {
            // With no card that beats it, the peer takes.
            peer.send("take_1_1_");
            peer.readStarting("conf_");
            // this device may throw in first; it adds nothing
            for (int t = 0; t < 100 && Game.gameView.turn != 1; t++) StartTest.run(50);
            // This device declines through onClick with id 63, which must go out as nadd_1_1_.
            Game.gameView.onClick(null, 63);
            assertEquals("nadd_1_1_", peer.readStarting("nadd_"));
            peer.send("conf_");
            for (int t = 0; t < 100 && Game.seat3.size() < 7; t++) StartTest.run(50);
            // Seat 3 now holds its six cards plus the attacking card it took.
            assertEquals(7, Game.seat3.size());
        }
    }

    @Test
    public void wifiHostDealsTheSameCardsExchangesMovesAndChatsAndSeesTheLoss() throws Exception {
        int port = freePort();
        MainActivity activity = start("host", "wifi", "port", String.valueOf(port), "name", "Ann");
        // Bob joins the host at seat 3, and the host replies with a play_ message.
        Peer peer = join(port, "Bob");
        String play = peer.read();
        String[] p = play.split("_", -1);
        assertEquals("play", p[0]);
        assertEquals("3", p[1]);
        assertEquals("1Ann", p[6]);
        assertEquals("1Bob", p[8]);
        peer.send("foto_");
        peer.send("over_");
        for (int t = 0; t < 100 && Game.seat3.size() < 6; t++) StartTest.run(50);
        assertTrue(Game.gameView instanceof Seat1View);
        List<Integer> mine = handOf(Long.parseLong(p[2]), 3, new int[]{1, 3});
        for (int i = 0; i < 6; i++) assertEquals((int) mine.get(i), Game.seat3.get(i).value);

        playOneBout(peer, mine);

        // A chat message from seat 3. The app confirms it and shows it as a toast with Bob's name.
        peer.send("chat_3_0_hello");
        peer.readStarting("conf_");
        StartTest.run(200);
        assertEquals("Bob:\r\n\r\nhello", ShadowToast.getTextOfLatestToast());

        // the chat button opens the chat; an empty message sends nothing, one for seat 3 goes out
        Game.gameView.onClick(null, R.drawable.but_chat);
        StartTest.run(400);
        ChatPanel chat = (ChatPanel) Game.gameView.chatPanel;
        ButtonView toBob = null;
        InputField text = null;
        // Keeps the last ButtonView and the last InputField among the panel's children.
        for (int i = 0; i < chat.getChildCount(); i++) {
            if (chat.getChildAt(i) instanceof ButtonView) toBob = (ButtonView) chat.getChildAt(i);
            if (chat.getChildAt(i) instanceof InputField) text = (InputField) chat.getChildAt(i);
        }
        // An empty message: nothing is sent.
        chat.onClick(toBob, 36);
        text.setValue("hi Bob");
        final String[] got = new String[1];
        // Reads on another thread, because the send blocks this thread until conf_ arrives. Off
        // the main looper, Peer.read only sleeps.
        Thread bob = new Thread(() -> {
            try {
                got[0] = peer.readStarting("chat_");
                peer.send("conf_");
            } catch (Exception e) {
                got[0] = e.toString();
            }
        });
        bob.start();
        // the send waits on this thread for the other device's confirmation, as a tap does
        chat.onClick(toBob, 36);
        bob.join();
        assertEquals("chat_1_3_hi Bob", got[0]);
        StartTest.run(1000);
        // After a message has been sent, the chat panel closes.
        assertTrue(Game.gameView.chatPanel == null);

        // the next game: the host deals again to the same seats
        Player first = Game.gameView;
        // A new game on the same connection. The host deals again and sends a new play_ with a new
        // seed.
        Layouts.restart(activity);
        String[] again = peer.readStarting("play_").split("_");
        assertEquals("3", again[1]);
        peer.send("over_");
        peer.send("foto_");
        // Waits until a new view replaces the first one and seat 3 holds six cards.
        for (int t = 0; t < 100 && (Game.gameView == first || Game.seat3.size() < 6); t++) StartTest.run(50);
        assertTrue(Game.gameView instanceof Seat1View && Game.gameView != first);
        playOneBout(peer, handOf(Long.parseLong(again[2]), 3, new int[]{1, 3}));

        // Closing the peer's socket should make the app report the lost connection.
        peer.socket.close();
        StartTest.run(1000);
        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity);
    }

    /** A device that joins the Wi-Fi host on port and sends its name. */
    static Peer join(int port, String name) throws Exception {
        Socket socket = null;
        // Retries for about 5 s while the looper runs, because the host opens its port during
        // startup.
        for (int t = 0; t < 100 && socket == null; t++) {
            try {
                socket = new Socket("127.0.0.1", port);
            } catch (Exception e) {
                StartTest.run(50);
            }
        }
        Peer peer = new Peer(socket);
        peer.send(name);
        return peer;
    }

    @Test
    public void theHostReadsOnAfterAMoveWhoseCardIsRefused() throws Exception {
        int port = freePort();
        start("host", "wifi", "port", String.valueOf(port), "name", "Ann", "players", "2");
        Peer bob = join(port, "Bob");
        bob.readStarting("play_");
        bob.send("over_");
        // Waits until the table is Seat1View and the turn is at seat 1.
        for (int t = 0; t < 200 && !(Game.gameView instanceof Seat1View && Game.gameView.turn == 1); t++) StartTest.run(50);
        // Ann attacks Bob, who answers with a card that does not beat it; his take after it still counts
        Card attack = null;
        int refused = -1;
        // Tries all 36 pairings, with i / 6 choosing Ann's card and i % 6 choosing Bob's, and
        // stops at the first one where Bob's card does not beat Ann's. For example, i = 7 pairs
        // seat1[1] with seat3[1].
        for (int i = 0; i < 6 * 6 && refused < 0; i++)
            if (!Game.beats(Game.seat3.get(i % 6).value, Game.seat1.get(i / 6).value)) {
                attack = Game.seat1.get(i / 6);
                refused = Game.seat3.get(i % 6).value;
            }
        tap(attack);
        bob.readStarting("move_");
        bob.send("conf_");
        for (int t = 0; t < 100 && Game.gameView.turn != 3; t++) StartTest.run(50);
        // The refused answer is still confirmed, and the host keeps reading.
        bob.send("answ_3_" + refused + "_");
        bob.readStarting("conf_");
        // The take that follows has to count, so the turn returns to Ann.
        bob.send("take_1_1_");
        bob.readStarting("conf_");
        for (int t = 0; t < 100 && Game.gameView.turn != 1; t++) StartTest.run(50);
        assertEquals("Ann may throw in", 1, Game.gameView.turn);
    }

    @Test
    public void throughTheServerEachDeviceGetsItsSeatAndMovesArePassedOn() throws Exception {
        server = GameServer.start(System.getProperty("java.io.tmpdir"), 0, 0, 2, 0);
        // The app joins the relay as "2@host:port", so its connection goes through the server.
        start("join", "2@127.0.0.1:" + server.relayPort(), "name", "Ann");
        for (int t = 0; t < 100 && Game.serverSocket == null; t++) StartTest.run(50);
        // Waits a little longer after the relay connection appears before Bob connects.
        StartTest.run(300);
        // Bob connects to the same relay port, and the relay hands each device its seat.
        Peer peer = new Peer(new Socket("127.0.0.1", server.relayPort()));
        peer.send("Bob");
        String[] p = peer.readStarting("play_").split("_", -1);
        assertEquals("3", p[1]);
        for (int t = 0; t < 100 && Game.seat1.size() < 6; t++) StartTest.run(50);
        assertTrue(Game.gameView instanceof Seat1View);
        // Mode 2 is the relayed connection.
        assertEquals(2, Game.connectionMode);
        playOneBout(peer, handOf(Long.parseLong(p[2]), 3, new int[]{1, 3}));
    }
}
