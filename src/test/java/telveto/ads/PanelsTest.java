/*
 * Drives the game's sliding panels in Robolectric against a local GameServer that serves files
 * from a temporary folder. put starts that server on first use and writes replies into it, and
 * start writes the gallery.aspx reply and launches the app pointed at it. The helpers find views
 * by class in tree order, tap buttons by index, record what a view draws through an intercepting
 * Canvas and poll with waitFor, which advances the main looper through StartTest.run. Game is
 * static and outlives each test, so tearDown resets the queued ad deliveries, the layouts and
 * Game.gameView and stops the server.
 */
package telveto.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.*;
import android.widget.*;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.sdk.AppLovinSdk;
import com.appodeal.ads.*;
import com.google.android.gms.ads.NativeExpressAdView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;
import tm.telveto.ai.ComputerPlayer;
import tm.telveto.common.*;
import tm.telveto.layout.*;
import tm.telveto.ui.*;
import tm.telveto.widget.*;

/** The sliding panels: settings, statistics, about + feedback, confirm, gallery, promo and ad cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PanelsTest {

    /**
     * Stays null until the first put starts it; tearDown stops it only if that happened.
     */
    private GameServer server; // serves folder
    private File folder;

    @After
    public void tearDown() {
        // Queued ad results are static, so they are cleared here; the ad test expects no fill from
        // every SDK until it queues its own ads.
        NativeExpressAdView.deliverNext(false);
        AppLovinSdk.deliverNext(null);
        Appodeal.deliverNext(null);
        Layouts.init();
        Game.gameView = null; // else the next start loads its settings through this test's activity
        if (server != null) server.stop();
    }

    private void put(String path, byte[] data) throws Exception {
        // Port 0 is passed in and the port actually used is read back later through httpPort(), so
        // tests never pick a port themselves.
        if (server == null) server = GameServer.start((folder = Files.createTempDirectory("srv").toFile()).getPath(), 0);
        File f = new File(folder, path);
        // Paths such as "durak/gallery.aspx" or "gallery/001.jpg" need their folders made before
        // the write.
        f.getParentFile().mkdirs();
        // Writing the same path again replaces the reply the server gives next, as the feedback
        // test does to switch log.aspx from "01" to "00".
        Files.write(f.toPath(), data);
    }

    /** Starts the app against the server, whose gallery.aspx replies reply. */
    private MainActivity start(String reply) throws Exception {
        put("durak/gallery.aspx", reply.getBytes());
        return NetworkTest.start("server", "127.0.0.1:" + server.httpPort());
    }

    /**
     * The width carries the picture's identity: gallery file i is jpg(i), so a width read back
     * from a view or from drawn() says which picture is showing, for example #37 for the promo
     * picture.
     */
    static byte[] jpg(int width) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    static boolean waitFor(BooleanSupplier ok, long ms) {
        // Each pass checks, then sleeps and idles the looper 50 ms, so 8000 ms allows at most 160
        // passes; the last check runs after the loop so a success in the final step still counts.
        for (long t = 0; t < ms && !ok.getAsBoolean(); t += 50) StartTest.run(50);
        return ok.getAsBoolean();
    }

    /**
     * Collects depth-first in child order with v itself first; tests pick by index (get(0),
     * get(4)), so that order decides which widget they touch.
     */
    static <T extends View> List<T> find(View v, Class<T> c) {
        List<T> r = new ArrayList<>();
        if (c.isInstance(v)) r.add(c.cast(v));
        // The instanceof test in the condition ends the loop at once for a plain View, so leaves
        // are never cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            r.addAll(find(((ViewGroup) v).getChildAt(i), c));
        return r;
    }

    static void tap(View v, int i) {
        // i counts ButtonViews in tree order, so tap(card, 1) presses the second one; too few
        // buttons throws IndexOutOfBoundsException.
        find(v, ButtonView.class).get(i).performClick();
    }

    /** What v draws: its texts and, as #width, its bitmaps, each followed by "|". */
    static String drawn(View v) {
        StringBuilder sb = new StringBuilder("|");
        // Only these two overloads are recorded; text or bitmaps drawn through other Canvas
        // methods leave no mark. An empty text still adds "|", which is why the stats strings
        // contain "||" for an empty percent cell.
        v.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String t, float x, float y, Paint p) { sb.append(t).append('|'); }
            @Override public void drawBitmap(Bitmap b, Rect s, Rect d, Paint p) { sb.append('#').append(b.getWidth()).append('|'); }
        });
        return sb.toString();
    }

    /** The width of the live picture v shows, 0 for none. */
    static int shown(ImageView v) {
        // Any drawable that is not a BitmapDrawable counts as no picture.
        Bitmap b = v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
        // A recycled bitmap counts as 0, so a picture the gallery has released reads the same as
        // none loaded.
        return b == null || b.isRecycled() ? 0 : b.getWidth();
    }

    private SettingsView openSettings() {
        // Button 52 opens settings; the 300 ms run lets the panel open before openPanel is read.
        Game.gameView.onClick(null, 52);
        StartTest.run(300);
        return (SettingsView) Game.gameView.openPanel();
    }

    @Test
    public void settingsOkSavesAppliesAndTheNextStartReadsThemBack() throws Exception {
        // An empty gallery reply opens no panel at start, so the table is free for the settings
        // panel.
        start("");
        Player table = Game.gameView;
        SettingsView v = openSettings();
        Bitmap face = Game.faces[0];
        find(v, InputField.class).get(0).setValue("Ann");
        tap(find(v, OptionRow.class).get(4), 0); // players: 2 -> 3
        tap(find(v, NameField.class).get(0), 0); // OK
        assertEquals(3, Game.playerCount);
        assertEquals("Ann", table.seat1.getName());
        assertSame(face, Game.faces[0]); // same face style: its images stay
        // A second start reads preferences again, so these checks prove OK wrote them and not only
        // changed the running game.
        start("");
        assertEquals("Ann", Game.playerName);
        assertEquals("players chosen read back", 3, Game.playerCount);
    }

    @Test
    public void settingsEmptyNameSavesNothingAndANewFaceStyleLoadsItsImages() throws Exception {
        MainActivity a = start("");
        SettingsView v = openSettings();
        InputField name = find(v, InputField.class).get(0);
        name.setValue("");
        tap(find(v, NameField.class).get(0), 0);
        // An empty name shows the toast of string 50 and writes no preference at all.
        assertEquals(StringRes.get(50), ShadowToast.getTextOfLatestToast());
        assertTrue(a.getPreferences(Context.MODE_PRIVATE).getAll().isEmpty());
        ThemeSelector faces = find(v, ThemeSelector.class).get(1);
        // An up event at 60 % of the face selector's width picks a style; the check after OK shows
        // it is style 2.
        faces.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, faces.getWidth() * 0.6f, 1, 0));
        name.setValue("Ann");
        // Kept to prove that OK with a new face style replaces the face images.
        Bitmap before = Game.faces[0];
        tap(find(v, NameField.class).get(0), 0);
        assertEquals(2, Game.cardStyle);
        assertNotSame(before, Game.faces[0]);
        start("");
        assertEquals("face style read back", 2, Game.cardStyle);
    }

    @Test
    public void statsCountEachLevelAndVariantAndToggleTables() throws Exception {
        MainActivity a = start("");
        Player table = Game.gameView; // level 1: 19 won; level 2: 15 of 20 won; transfer level 3: 1 lost
        Game.difficulty = 1;
        for (int i = 0; i < 19; i++) a.dealEnded(table, 3);
        Game.difficulty = 2;
        // i < 15 makes seat 3 the loser for 15 deals, so 15 of 20 are won: 75 %. Level 1's 19 wins
        // show an empty percent cell while level 2's 20 deals show one.
        for (int i = 0; i < 20; i++) a.dealEnded(table, i < 15 ? 3 : 1);
        Game.gameType = 1;
        Game.difficulty = 3;
        a.dealEnded(table, 1);
        Game.gameType = 0;
        // Button 57 opens statistics.
        table.onClick(null, 57);
        StartTest.run(400);
        StatsView v = (StatsView) table.openPanel();
        String s = drawn(v);
        assertTrue(s, s.contains("|Level 1|19 / 19||Level 2|20 / 15|75 %|Level 3|0 / 0||"));
        assertTrue(s, s.contains("|Level 2|Player|75 %|"));
        // The first button switches to the transfer table, where only the single level 3 loss
        // appears, as 1 / 0.
        tap(v, 0);
        s = drawn(v);
        assertTrue(s, s.contains("|Level 1|0 / 0||Level 2|0 / 0||Level 3|1 / 0||") && s.contains("|Transfer|"));
        // best records of the first table alone leave the other table's best rows empty
        a.getPreferences(Context.MODE_PRIVATE).edit().putString("best", "Ann^60^Bob^70^Cid^80").commit();
        // Closing and reopening makes the panel read the "best" preference again.
        a.onBackPressed();
        StartTest.run(400);
        table.onClick(null, 57);
        StartTest.run(400);
        v = (StatsView) table.openPanel();
        assertTrue(drawn(v).contains("|Level 3|Cid|80 %|"));
        tap(v, 0);
        s = drawn(v);
        assertFalse(s, s.contains("Cid"));
    }

    @Test
    public void statsBestRecordOnlyImprovesAndDevicesShowTheCompactForm() throws Exception {
        MainActivity a = start("");
        BaseSeatView devices = new BaseSeatView(a); // its person sits at seat 0: loser 0 is a loss
        // 10 of 20 won (best 50 %), the 21st won (52 %, better), the 22nd lost (50 %, not)
        for (int i = 0; i < 22; i++) a.dealEnded(devices, i < 10 || i == 20 ? 1 : 0);
        start(""); // the counters are kept
        // With connection mode 3 the panel shows the compact form: one row per variant and no
        // toggle button.
        Game.connectionMode = 3;
        Game.gameView.onClick(null, 57);
        StartTest.run(400);
        StatsView v = (StatsView) Game.gameView.openPanel();
        String s = drawn(v);
        // 22 played and 11 won (the first 10 and the 21st) give 50 %; the best row keeps 52 % from
        // 11 of 21 because the 22nd deal lowered the rate.
        assertTrue(s, s.contains("|Classic|22 / 11|50 %|Transfer|0 / 0||"));
        assertTrue(s, s.contains("|Classic|Player|52 %|"));
        assertTrue(find(v, ButtonView.class).isEmpty());
    }

    private MainMenuPanel openFeedback(String reply) throws Exception {
        // Feedback goes to log.aspx at the server root, not under durak/; button 58 opens the
        // panel that sends it.
        put("log.aspx", reply.getBytes());
        Game.gameView.onClick(null, 58);
        StartTest.run(400);
        return (MainMenuPanel) Game.gameView.openPanel();
    }

    private static boolean toast(int id) {
        // True when the latest toast is exactly the text of string id.
        return StringRes.get(id).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsSentToTheServerAndThanked() throws Exception {
        start("");
        // A reply of "00" counts as accepted: toast 26 and the text field is cleared.
        MainMenuPanel p = openFeedback("00");
        InputField text = find(p, InputField.class).get(0);
        text.setValue("Nice game");
        tap(p, 0);
        assertTrue(waitFor(() -> toast(26), 10000));
        assertEquals("", text.getValue());
    }

    @Test
    public void feedbackOtherReplyShortTextAndOffline() throws Exception {
        MainActivity a = start("");
        // Any other reply, here "01", shows toast 27 and keeps the text so it can be sent again.
        MainMenuPanel p = openFeedback("01");
        InputField text = find(p, InputField.class).get(0);
        text.setValue("Nice game");
        tap(p, 0);
        assertTrue(waitFor(() -> toast(27), 10000));
        assertEquals("Nice game", text.getValue());
        put("log.aspx", "00".getBytes());
        // The toast count before, to prove the short text shows nothing at all.
        int n = ShadowToast.shownToastCount();
        text.setValue("Nice"); // under 5 characters: not sent
        tap(p, 0);
        StartTest.run(1500);
        assertEquals(n, ShadowToast.shownToastCount());
        // With no active network the app reports offline (toast 28) and shows exactly one new
        // toast.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        text.setValue("Nice game");
        tap(p, 0);
        StartTest.run(1500);
        assertTrue(toast(28));
        assertEquals(n + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void backDuringAGameAsksAndYesLeavesTheTable() throws Exception {
        MainActivity a = start("");
        // Starts a game against the computer from the given state string, so back is now asked
        // about.
        a.showScreen(new ComputerPlayer(a), "7_1_0_2_");
        Player table = Game.gameView;
        a.onBackPressed();
        StartTest.run(400);
        // On the confirm panel button 1 is yes.
        tap(table.openPanel(), 1); // yes
        StartTest.run(400);
        assertNotSame(table, Game.gameView);
        // Leaving marks the old table over, and the table shown in its place is not in a game
        // either.
        assertTrue(table.gameOver && Game.gameView.gameOver);
    }

    @Test
    public void confirmNoStaysBackCountsAsNoAndYesClosesTheConnection() throws Exception {
        int port = NetworkTest.freePort();
        MainActivity a = NetworkTest.start("host", "wifi", "port", "" + port, "name", "Ann");
        NetworkTest.Peer peer = NetworkTest.join(port, "Bob");
        Socket socket = peer.socket;
        peer.readStarting("play_");
        peer.send("foto_");
        peer.send("over_");
        // The host shows a Seat1View once the peer has answered; the wait fails after 10 s
        // otherwise.
        assertTrue(waitFor(() -> Game.gameView instanceof Seat1View, 10000));
        Player table = Game.gameView;
        List<Boolean> heard = new ArrayList<>();
        Player.ConfirmHandler h = table.confirmHandler;
        // Wraps the existing handler so every answer is recorded while still reaching the table
        // unchanged.
        table.confirmHandler = yes -> { heard.add(yes); h.onConfirm(yes); };
        for (int answer : new int[]{0, -1, 1}) { // no, back, yes
            a.onBackPressed();
            StartTest.run(400);
            assertTrue(table.openPanel() instanceof ConfirmPanel);
            // Back on an open confirm panel must act as no.
            if (answer < 0) a.onBackPressed();
            else tap(table.openPanel(), answer);
            StartTest.run(400);
            // After no or back the same table stays, its panel is closed and the connection stays
            // in mode 3.
            if (answer <= 0) assertTrue(Game.gameView == table && table.openPanel() == null && Game.connectionMode == 3);
        }
        assertEquals(List.of(false, false, true), heard);
        assertTrue(Game.gameView instanceof ComputerPlayer);
        assertEquals(0, Game.connectionMode);
        // Reading until end of stream proves this device closed the socket; the timeout turns a
        // missing close into a SocketTimeoutException instead of a hang.
        socket.setSoTimeout(5000);
        while (socket.getInputStream().read() >= 0) ; // closed by this device
    }

    @Test
    public void countReplyOpensTheGalleryLoadingPicturesAroundThePage() throws Exception {
        int n = 101;
        // Files 001.jpg to 101.jpg, each jpg(i), so item i should show width i + 1.
        for (int i = 1; i <= n; i++) put(String.format("gallery/%03d.jpg", i), jpg(i));
        // "count101" lies in the range 101..999 that opens the gallery, one item per picture.
        start("count" + n);
        assertTrue(waitFor(() -> Game.gameView.panel instanceof GalleryPanel, 8000));
        GalleryPanel g = (GalleryPanel) Game.gameView.panel;
        ScrollContainer strip = find(g, ScrollContainer.class).get(0);
        List<ImageView> items = find(g, ImageView.class);
        assertEquals(n, items.size());
        StartTest.run(1000); // the strip jumps to a page at 500 ms
        int[] page = {0}; // item i shows picture i + 1 on the page on show and the two either side
        boolean ok = waitFor(() -> {
            // step is the item pitch and the page is scrollX / step; for a pitch of 800 and
            // scrollX 40000 the page is 50, and items 48 to 52 must show pictures 49 to 53.
            int step = items.get(1).getLeft() - items.get(0).getLeft();
            int p = page[0] = step > 0 ? strip.getScrollX() / step : 0;
            // Clamped so the first and last pages check only the items that exist.
            for (int i = Math.max(0, p - 2); i <= Math.min(n - 1, p + 2); i++)
                if (shown(items.get(i)) != i + 1) return false;
            // Before layout all items share the same left, step is 0 and the check keeps waiting.
            return step > 0;
        }, 8000);
        assertTrue("pictures around page " + page[0], ok);
        // Takes an item far from the page, item 10 when the page is past the middle (50) and the
        // last item otherwise; it must show nothing, so pictures are only kept around the page.
        assertEquals(0, shown(items.get(page[0] > n / 2 ? 10 : n - 1)));
    }

    @Test
    public void promoReplyShowsPictureAndTextAndItsButtonOpensTheLink() throws Exception {
        put("adv/p.jpg", jpg(37));
        // The promo tags carry a message, a picture URL on the local server, text with "^" as line
        // break and a link.
        MainActivity a = start("promo[mess]0[/mess][img]http://127.0.0.1:" + server.httpPort()
                + "/adv/p.jpg[/img][text]Cards^tonight[/text][link]http://example.com/cards[/link]");
        assertTrue(waitFor(() -> Game.gameView.panel instanceof AdCardView, 8000));
        AdCardView card = (AdCardView) Game.gameView.panel;
        // "#37" proves the promo picture itself is drawn, at its width of 37.
        assertTrue(drawn(card).contains("|#37|"));
        // Every line of the text ends in "\r\n", the last included.
        assertEquals("Cards\r\ntonight\r\n", find(card, TextView.class).get(0).getText().toString());
        // Button 1 starts an activity whose data is the link.
        tap(card, 1);
        assertEquals("http://example.com/cards", shadowOf(a).getNextStartedActivity().getDataString());
        tap(card, 0); // close
        StartTest.run(500);
        assertNull("closed card still open", Game.gameView.openPanel());
    }

    @Test
    public void adRepliesGoToTheSdksWhichShowAHandedAdElseLogNoFill() throws Exception {
        start("count100"); // not in 101..999
        // 2.5 s with no panel shows a count outside the range opens nothing.
        StartTest.run(2500);
        assertNull(Game.gameView.panel);
        String[] replies = {"adMob_app_slot", "apLov_", "aDeal_"};
        // Matched by prefix in the "Game" log tag; with nothing queued each SDK must log its own
        // no-fill line.
        String[] noFill = {"r_AM3 onAdFailedToLoad_code_3", "r_AL3 NO FILL", "r_Ad failed_"};
        for (int i = 0; i < 3; i++) {
            start(replies[i]);
            String f = noFill[i];
            assertTrue(f, waitFor(() -> ShadowLog.getLogsForTag("Game").stream().anyMatch(l -> l.msg.startsWith(f)), 8000));
            assertNull(Game.gameView.panel);
        }
        // One ad queued per SDK, so each of the next three starts is filled.
        NativeExpressAdView.deliverNext(true);
        AppLovinSdk.deliverNext(new AppLovinNativeAd("Lovin", null, 4.7f, "Get", null, null, null, "http://a.example"));
        Appodeal.deliverNext(new NativeAd("Deal", "text", 0, null, null, null, false, "http://d.example"));
        String[] title = {null, "Lovin", "Deal"};
        for (int i = 0; i < 3; i++) {
            start(replies[i]);
            assertTrue(replies[i], waitFor(() -> Game.gameView.panel instanceof AdCardView, 8000));
            View card = Game.gameView.panel;
            // The AdMob card holds exactly one NativeExpressAdView; the other two show their ad's
            // title in the card's first TextView.
            assertTrue(i == 0 ? find(card, NativeExpressAdView.class).size() == 1
                    : title[i].equals(find(card, TextView.class).get(0).getText().toString()));
        }
    }
}
