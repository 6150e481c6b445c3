/*
 * Checks Bluetooth games (connection mode 1) end to end through Robolectric's Bluetooth shadows.
 * peer wraps a shadow BluetoothSocket as a NetworkTest.Peer, so the hosting and joining tests can
 * reuse NetworkTest's message exchange, seed-based hand check and playOneBout. The other device is
 * simulated on the ends of the socket's pipes.
 */
package telveto.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tm.telveto.layout.Layouts;
import tm.telveto.layout.Seat1View;
import tm.telveto.layout.Seat3View;

/** Games between devices over Bluetooth (mode 1): the other device plays through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BluetoothTest {

    @After
    public void tearDown() {
        // Resets Layouts' static state so the next test starts fresh.
        Layouts.init();
    }

    /** NetworkTest's Peer on the other ends of a shadow BluetoothSocket's pipes (each write flushed: it wakes the reader). */
    static NetworkTest.Peer peer(BluetoothSocket s) throws Exception {
        // The app's writes arrive in this sink, so it becomes the peer's input. Whatever the peer
        // writes into the feeder becomes the app's input.
        InputStream in = shadowOf(s).getOutputStreamSink();
        OutputStream out = new FilterOutputStream(shadowOf(s).getInputStreamFeeder()) {
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                out.flush();
            }
        };
        // A bare Socket whose streams are the pipes, so Peer needs no Bluetooth knowledge.
        // setSoTimeout is a no-op because Peer's constructor calls it and the pipes have no
        // timeout.
        return new NetworkTest.Peer(new Socket() {
            public InputStream getInputStream() {
                return in;
            }

            public OutputStream getOutputStream() {
                return out;
            }

            public void setSoTimeout(int t) {
            }
        });
    }

    @Test
    public void btHostAcceptsTheDeviceDealsTheSameCardsExchangesAMoveAndSeesTheLoss() throws Exception {
        NetworkTest.start("host", "bt", "name", "Ann");
        Object listener = null;
        // Polls for up to about 5 s (100 rounds of 50 ms) until the host has put its server socket
        // in Layouts.listener.
        for (int t = 0; t < 100 && listener == null; t++) {
            StartTest.run(50);
            listener = ReflectionHelpers.getStaticField(Layouts.class, "listener");
        }
        BluetoothSocket accepted = shadowOf((BluetoothServerSocket) listener)
                .deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF"));
        NetworkTest.Peer peer = peer(accepted);
        peer.send("Bob");
        // A limit of -1 keeps trailing empty fields, so indexes 6 and 8 exist even when later
        // fields are empty.
        String[] p = peer.read().split("_", -1);
        assertEquals("play", p[0]);
        assertEquals("3", p[1]);
        assertEquals("1Ann", p[6]);
        assertEquals("1Bob", p[8]);
        assertSame(accepted, Game.client1Socket);
        peer.send("foto_");
        peer.send("over_");
        // Waits until this device has dealt its hand to seat 3.
        for (int t = 0; t < 100 && Game.seat3.size() < 6; t++) StartTest.run(50);
        assertTrue(Game.gameView instanceof Seat1View);
        assertEquals(1, Game.connectionMode);
        // p[2] is the seed. With seats 1 and 3 playing, the peer's cards must match the host's
        // hand for seat 3, in order.
        List<Integer> mine = NetworkTest.handOf(Long.parseLong(p[2]), 3, new int[]{1, 3});
        for (int i = 0; i < 6; i++) assertEquals((int) mine.get(i), Game.seat3.get(i).value);

        NetworkTest.playOneBout(peer, mine);

        // Ending the app's input stream should make it report the lost connection.
        shadowOf(accepted).getInputStreamFeeder().close();
        StartTest.run(1000);
        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void btJoinConnectsToTheAddressSendsItsNameAndTakesItsSeat() throws Exception {
        // Joins the Bluetooth address given after "1@" and waits until the app holds a connected
        // hostSocket.
        NetworkTest.start("join", "1@AA:BB:CC:DD:EE:FF", "name", "Ann");
        for (int t = 0; t < 100 && Game.hostSocket == null; t++) StartTest.run(50);
        BluetoothSocket s = (BluetoothSocket) Game.hostSocket;
        assertTrue(s.isConnected());
        NetworkTest.Peer host = peer(s);
        assertEquals("Ann", host.read());
        // A play message written by hand with seed 12345, so the joining device deals from the
        // same seed as the expected hand.
        host.send("play_3_12345_1_0_2_1Bob__1Ann_");
        host.readStarting("over_");
        for (int t = 0; t < 100 && Game.seat3.size() < 6; t++) StartTest.run(50);
        // Seat 3's view, because the joining device takes seat 3.
        assertTrue(Game.gameView instanceof Seat3View);
        List<Integer> mine = NetworkTest.handOf(12345, 3, new int[]{1, 3});
        for (int i = 0; i < 6; i++) assertEquals((int) mine.get(i), Game.seat3.get(i).value);
    }
}
