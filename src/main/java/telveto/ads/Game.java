/*
 * Keeps the state every screen shares as statics: screen measures and settings, the 36 cards with
 * their drawn faces, the deck, table and seat hands, the sockets of a game between devices, and
 * the table on show in gameView. MainActivity.onCreate fills it in order: setMetrics, imageCache,
 * loadSettings, the cards, then loadCardImages, whose faces Card.onDraw later reads. Work from
 * other threads reaches the screen through ui, and postEvent forwards event codes to
 * MainActivity.onEvent. The view helpers each build a widget, give it layout params through place
 * and add it to the parent.
 */
package telveto.ads;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import tm.telveto.ai.SimpleAi;
import tm.telveto.widget.StringRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import tm.telveto.common.OptionRow;
import tm.telveto.common.ThemeSelector;
import tm.telveto.widget.ButtonView;
import tm.telveto.widget.InputField;
import tm.telveto.widget.ScrollContainer;

/**
 * The game's statics: screen metrics, settings, cards, deck, table and hands, bitmaps, the
 * connections to other devices, logging and the view helpers the panels call.
 */
public class Game {

    public interface ClickListener {
        void onClick(View v, int id);
    }

    public interface ButtonListener extends ClickListener {
    }

    public interface PageListener {
        void onPageChanged(int x);
    }

    public static final class Settings {
        /**
         * When set, MainActivity.dealEnded posts event 47 three seconds after a deal ends; saved
         * under the key restart.
         */
        public boolean autoRestart = false;
    }

    private static final String TAG = "Game";

    // Screen metrics in pixels
    public static float screenWidth, screenHeight, density = 1, scale = 1, unit, buttonHeight, rowHeight, textSize,
            margin, cardWidth, cardHeight, cardOffset, boardSize, leftEdge, rightEdge, topEdge, bottomEdge;
    /**
     * moveDelay is read and saved as the pace setting, so the value here is only its default.
     */
    public static int animSpeed = 300, moveDelay = 400;
    public static long animationDuration = 300;

    // Settings
    public static String playerName = "Player", serverHost = "127.0.0.1:8080";
    /**
     * Defaults until loadSettings reads the stored values; launch extras in MainActivity may then
     * replace serverHost, port, playerName and playerCount.
     */
    public static int playerCount = 2, difficulty = 1, gameType = 0, hintsOn = 0, cardStyle = 0, cardBack = 0, port = 5577;
    public static final Settings settings = new Settings();

    // Cards, deck, table and the hands of seats 1..4
    public static final Card[] cards = new Card[36];
    /**
     * One bitmap per card value, filled by loadCardImages; Card.onDraw shows faces[value] when the
     * card has no image of its own.
     */
    public static final Bitmap[] faces = new Bitmap[36];
    public static final Hand deck = new Hand(), table = new Hand(), seat1 = new Hand(), seat2 = new Hand(),
            seat3 = new Hand(), seat4 = new Hand();
    public static volatile int rounds = 0, gameStage = 0;
    public static SimpleAi aiStrategy = new SimpleAi();
    /**
     * Null until MainActivity.showScreen first runs; cards, hands, beats and context() read it.
     */
    public static Player gameView = null;
    public static Bitmap cardFaceUp, cardFaceDown, leaveIcon, stayIcon;
    /**
     * Null until MainActivity.onCreate creates it; loadBitmap caches only while it exists.
     */
    public static Map<Integer, Bitmap> imageCache = null;
    public static boolean promoRequested = false;
    public static String userParam = "", userName = "";

    // Connections: 0 none, 1 Bluetooth, 2 the game's server, 3 Wi-Fi
    public static volatile int connectionMode = 0;
    /**
     * Each holds a BluetoothSocket or a Socket, the two kinds readMessage can read;
     * MainActivity.onEvent treats all five being null in a mode other than 0 as a lost connection.
     */
    public static volatile Object hostSocket, serverSocket, client1Socket, client2Socket, client3Socket;
    public static volatile boolean client1PhotoConfirmed, client2PhotoConfirmed, client3PhotoConfirmed;

    /**
     * Indexed by Card.rank and Card.suit; loadCardImages paints suits 2 and 3 in red and suits 0
     * and 1 in black.
     */
    private static final String[] RANKS = {"6", "7", "8", "9", "10", "J", "Q", "K", "A"};
    private static final String[] SUITS = {"\u2660", "\u2663", "\u2666", "\u2665"};

    public static void log(String tag, String msg) {
        Log.i(TAG, tag + " " + msg);
    }

    public static void logWarning(String tag, String msg) {
        Log.w(TAG, tag + " " + msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(TAG, tag + " " + msg);
    }

    public static void logEvent(String kind, String tag, String msg) {
        Log.i(TAG, kind + " " + tag + " " + msg);
    }

    /**
     * Prefers the activity stored in StringRes.context by MainActivity.onCreate, else the table's
     * context; postEvent and prefs cast the result to an activity.
     */
    private static Context context() {
        return StringRes.context != null ? StringRes.context : gameView.getContext();
    }

    /** Runs on the main thread: at once when called there, else posted. */
    public static void ui(Runnable r) {
        // Comparing loopers tells whether the caller is already on the main thread; then r runs
        // before ui returns, otherwise a new Handler posts it to run later.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    public static void showMessage(int id, int n) {
        showText(StringRes.get(id), n);
    }

    public static void showText(final String text, final int n) {
        log("msg", text);
        ui(new Runnable() {
            public void run() {
                try {
                    // n of 1 gives a long toast, any other value a short one.
                    Toast.makeText(context(), text, n == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                } catch (Throwable e) {
                    logError("G_M", e.getMessage());
                }
            }
        });
    }

    /** 28 connection lost, 46 redraw the table after a round reset, 47 start the next game. */
    public static void postEvent(final int event, final int arg) {
        ui(new Runnable() {
            public void run() {
                // The cast assumes context() is the MainActivity; a failure inside onEvent is
                // logged, not rethrown.
                try {
                    ((MainActivity) context()).onEvent(event, arg);
                } catch (Throwable e) {
                    logError("G_E", e.getMessage());
                }
            }
        });
    }

    // ---- bitmaps ----

    public static Bitmap loadBitmap(Resources res, int id, int w, int h) {
        try {
            // One cache entry per resource and size: id 5 at 100 by 145 gives key 5*31 + 700 + 145
            // = 1000.
            int key = id * 31 + w * 7 + h;
            if (imageCache != null && imageCache.containsKey(key)) return imageCache.get(key);
            // The image is stretched to exactly w by h, each side at least 1 pixel; a resource
            // that cannot be decoded ends in the catch and a null result.
            Bitmap b = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, id), Math.max(1, w), Math.max(1, h), true);
            if (imageCache != null) imageCache.put(key, b);
            return b;
        } catch (Throwable e) {
            logError("G_LB", e.getMessage());
            return null;
        }
    }

    public static Bitmap decodeBitmap(String path, int w, int h) {
        try {
            Bitmap b = BitmapFactory.decodeFile(path);
            if (b == null) return null;
            // Unlike loadBitmap this keeps the picture's shape: a 400 by 200 file fitted into 100
            // by 100 becomes 100 by 50.
            Rect r = fitRect(new Rect(0, 0, w, h), b.getWidth(), b.getHeight());
            return Bitmap.createScaledBitmap(b, Math.max(1, r.width()), Math.max(1, r.height()), true);
        } catch (Throwable e) {
            logError("G_DB", e.getMessage());
            return null;
        }
    }

    /** Shrinks bounds to the w:h shape, centred, and returns it. */
    public static Rect fitRect(Rect bounds, int w, int h) {
        // A zero or negative shape leaves bounds as they are.
        if (w <= 0 || h <= 0) return bounds;
        // f is the smaller scale so both sides fit: bounds 0,0,100,100 and a 200 by 100 shape give
        // f = 0.5, size 100 by 50 and the result 0,25,100,75, changed in place and returned.
        float f = Math.min(bounds.width() / (float) w, bounds.height() / (float) h);
        int nw = (int) (w * f), nh = (int) (h * f);
        int l = bounds.left + (bounds.width() - nw) / 2, t = bounds.top + (bounds.height() - nh) / 2;
        bounds.set(l, t, l + nw, t + nh);
        return bounds;
    }

    /**
     * Outlines the box with a 2 dp stroke; bounds is reused as scratch and left holding the
     * frame's corners.
     */
    public static void drawFrame(float l, float t, float r, float b, Canvas canvas, Rect bounds) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(density * 2);
        p.setColor(0xFFF0D8AA);
        bounds.set((int) l, (int) t, (int) r, (int) b);
        canvas.drawRect(bounds, p);
    }

    /** The 36 faces of the current card style, its plain face and the chosen back. */
    public static void loadCardImages(Resources res) {
        try {
            // Needs setMetrics first, since every bitmap is sized to the card measures; the
            // resource names come from cardStyle and cardBack.
            int w = (int) cardWidth, h = (int) cardHeight;
            Bitmap face = loadBitmap(res, res.getIdentifier("face" + cardStyle, "drawable", "telveto.ads"), w, h);
            cardFaceUp = face;
            cardFaceDown = loadBitmap(res, res.getIdentifier("back" + cardBack, "drawable", "telveto.ads"), w, h);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setTypeface(Typeface.DEFAULT_BOLD);
            p.setTextSize(h / 4f);
            for (int i = 0; i < 36; i++) {
                // A mutable ARGB_8888 copy per card, so the shared plain face stays untouched
                // while text is drawn on each copy.
                Bitmap b = face.copy(Bitmap.Config.ARGB_8888, true);
                Canvas c = new Canvas(b);
                p.setColor(Card.suit(i) >= 2 ? Color.rgb(200, 0, 0) : Color.BLACK);
                // Rank at the top left, the suit below it at half height and again lower in the
                // middle: value 22 gets 10 and suit 2 in red.
                c.drawText(RANKS[Card.rank(i)], w / 10f, h / 4f, p);
                c.drawText(SUITS[Card.suit(i)], w / 10f, h / 2f, p);
                c.drawText(SUITS[Card.suit(i)], w / 2f, h * 0.85f, p);
                faces[i] = b;
            }
        } catch (Throwable e) {
            logError("G_CI", e.getMessage());
        }
    }

    /** "6" .. "A" for rank 0..8. */
    public static String rankName(int rank) {
        // A rank outside 0..8 throws ArrayIndexOutOfBoundsException.
        return RANKS[rank];
    }

    // ---- settings ----

    private static SharedPreferences prefs() {
        // Preferences of the activity itself, the same file MainActivity keeps its statistics in.
        return ((Activity) context()).getPreferences(Context.MODE_PRIVATE);
    }

    public static void loadSettings(Resources res) {
        try {
            SharedPreferences p = prefs();
            // Each key falls back to a resource or fixed default; a stored value of another type
            // throws and leaves the remaining settings at their previous values.
            playerName = p.getString("name", res.getString(R.string.player_name));
            serverHost = p.getString("server", res.getString(R.string.server_host));
            port = p.getInt("port", Integer.parseInt(res.getString(R.string.wifi_port)));
            playerCount = p.getInt("players", 2);
            difficulty = p.getInt("level", 1);
            gameType = p.getInt("type", 0);
            hintsOn = p.getInt("hints", 0);
            cardStyle = p.getInt("style", 0);
            cardBack = p.getInt("back", 0);
            moveDelay = p.getInt("pace", moveDelay);
            settings.autoRestart = p.getBoolean("restart", false);
        } catch (Throwable e) {
            logError("G_LS", e.getMessage());
        }
    }

    public static void saveSettings(Resources res) {
        try {
            // apply commits all keys together and writes them to disk in the background.
            prefs().edit().putString("name", playerName).putString("server", serverHost).putInt("port", port)
                    .putInt("players", playerCount).putInt("level", difficulty).putInt("type", gameType)
                    .putInt("hints", hintsOn).putInt("style", cardStyle).putInt("back", cardBack)
                    .putInt("pace", moveDelay).putBoolean("restart", settings.autoRestart).apply();
        } catch (Throwable e) {
            logError("G_SS", e.getMessage());
        }
    }

    /** Modes 1..3 are 2..4 players. */
    public static void setGameMode(int mode) {
        // Mode 2 gives three players; any other mode leaves playerCount unchanged.
        if (mode >= 1 && mode <= 3) playerCount = mode + 1;
    }

    // ---- the game ----

    /** Fills seat's hand from "1Name" / "0Name", or leaves it empty for "". */
    public static void applySeat(Player view, int seat, String s) {
        try {
            // getHand returns null for a seat outside 1..4, so clear throws and the catch only
            // logs it, leaving the seat untouched.
            Hand h = getHand(seat);
            // Emptied before any other field changes, so an inactive seat ends with no cards.
            h.clear();
            // Only the length decides: 0A and 1A both give an active seat named A, while a
            // one-character string gives an inactive seat with no name.
            h.active = s != null && s.length() > 1;
            h.name = h.active ? s.substring(1) : "";
            h.mirrored = false;
            // The anchor comes from the seat's screen position: bottom sits a card height above
            // bottomEdge, left a card height left of leftEdge, right and top at their edges.
            h.arrangeMode = view.position(seat);
            switch (h.arrangeMode) {
                case 0: h.x = screenWidth / 2; h.y = bottomEdge - cardHeight; break;
                case 1: h.x = rightEdge; h.y = screenHeight / 2; break;
                case 2: h.x = screenWidth / 2; h.y = topEdge; break;
                default: h.x = leftEdge - cardHeight; h.y = screenHeight / 2; break;
            }
            view.showSeat(seat, h);
        } catch (Throwable e) {
            logError("G_AS", e.getMessage());
        }
    }

    /**
     * Any seat but 1..4 gives null, which getCard treats as an empty hand.
     */
    public static Hand getHand(int seat) {
        switch (seat) {
            case 1: return seat1;
            case 2: return seat2;
            case 3: return seat3;
            case 4: return seat4;
        }
        return null;
    }

    /** The card of that value in seat's hand, or null. */
    public static Card getCard(int seat, int value) {
        Hand h = getHand(seat);
        for (int i = 0; h != null && i < h.size(); i++)
            if (h.get(i) != null && h.get(i).value == value) return h.get(i);
        return null;
    }

    /** Whether card a beats card b under the trump of the deal on show. */
    public static boolean beats(int a, int b) {
        // Same suit compares rank only: 22 (rank 4) beats 20 (rank 2) but not 24. Across suits a
        // wins only with the trump suit, and never while no table is on show.
        if (Card.suit(a) == Card.suit(b)) return Card.rank(a) > Card.rank(b);
        return gameView != null && Card.suit(a) == gameView.trumpSuit;
    }

    /** The odd slot where c beats an unbeaten attack card, the first such, or -1. */
    public static int findSlot(Card c) {
        // Slots pair as 0/1 up to 10/11, six attacks at most; with slot 0 beaten and slot 2
        // unbeaten by a card c can beat, the result is 3.
        for (int i = 0; i < 12; i += 2) {
            Card a = table.get(i);
            if (a != null && table.get(i + 1) == null && beats(c.value, a.value)) return i + 1;
        }
        return -1;
    }

    /** More than one attack card lies unbeaten. */
    public static boolean isEndgame() {
        int n = 0;
        // One unbeaten attack gives false; only the six slot pairs are looked at.
        for (int i = 0; i < 12; i += 2)
            if (table.get(i) != null && table.get(i + 1) == null) n++;
        return n > 1;
    }

    /** seed_first_type_players_ for a new deal against the computer. */
    public static String newGameSetup() {
        // nextInt keeps the seed in 0..Integer.MAX_VALUE - 1; with gameType 0 and two players a
        // result looks like 12345_1_0_2_, the form MainActivity.showScreen passes to newDeal.
        return new Random().nextInt(Integer.MAX_VALUE) + "_1_" + gameType + "_" + playerCount + "_";
    }

    // ---- network ----

    public static boolean isOnline() {
        try {
            // Any failure, including no context, counts as offline.
            ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable e) {
            logError("G_O", e.getMessage());
            return false;
        }
    }

    public static boolean canLoadAds() {
        return isOnline();
    }

    /** Promos and the gallery show only while no game between devices is on. */
    public static boolean adsEnabled() {
        return connectionMode == 0;
    }

    public static int adNetworkIndex() {
        return 0;
    }

    /** GET http://serverHost/path; the reply's text, or null. */
    public static String request(String path) {
        try {
            // Plain HTTP to the host and port in serverHost; path is appended as given, without
            // encoding.
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + serverHost + "/" + path).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            // An HTTP error status makes getInputStream throw, so it too ends in null;
            // try-with-resources closes the stream on every path.
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Reads to end of stream, holding the whole body in memory before decoding.
                for (int n; (n = in.read(buf)) > 0; )
                    out.write(buf, 0, n);
                // Decoded as UTF-8 and trimmed, so a body of spaces and a newline gives an empty
                // string, not null.
                return out.toString("UTF-8").trim();
            }
        } catch (Throwable e) {
            logError("G_R", e.getMessage());
            return null;
        }
    }

    /**
     * Blocks for one message, sent as payload + "<X>", and returns the payload followed by 4 more
     * bytes; null when the connection closes.
     */
    public static byte[] readMessage(Object socket) throws java.io.IOException {
        // A null socket is treated like a closed one.
        if (socket == null) return null;
        // Any object that is not a BluetoothSocket is cast to Socket, so only those two kinds may
        // be passed.
        InputStream in = socket instanceof BluetoothSocket ? ((BluetoothSocket) socket).getInputStream()
                : ((Socket) socket).getInputStream();
        // one reader at a time (the socket itself is the monitor of its close())
        synchronized (in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                out.write(b);
                int n = out.size();
                // The marker is checked after every byte: for the bytes h i < X > the fifth
                // completes it and the result is those five bytes plus one zero byte, six in all.
                byte[] d = out.toByteArray();
                if (n >= 3 && d[n - 3] == '<' && d[n - 2] == 'X' && d[n - 1] == '>')
                    return Arrays.copyOf(d, n - 3 + 4);
            }
            // End of stream before a marker drops the partial bytes; an IOException from read
            // reaches the caller.
            return null;
        }
    }

    // ---- view helpers: each adds a new view to parent at x, y with size w, h and returns it ----


    /**
     * A RelativeLayout parent places the view at x, y; in a LinearLayout x is the left margin
     * and a height of 0 wraps the content; any other parent (a scroll view) just sizes it.
     */
    private static <T extends View> T place(ViewGroup parent, T v, float x, float y, float w, float h) {
        if (parent instanceof RelativeLayout) {
            v.setLayoutParams(new RelativeLayout.LayoutParams((int) w, (int) h));
            v.setX(x);
            v.setY(y);
        } else if (parent instanceof LinearLayout) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((int) w, h > 0 ? (int) h : LinearLayout.LayoutParams.WRAP_CONTENT);
            p.leftMargin = (int) x;
            v.setLayoutParams(p);
        } else
            v.setLayoutParams(new FrameLayout.LayoutParams((int) w, (int) h));
        // Every helper relies on this add, so the view it returns is already in the tree and must
        // not be added again.
        parent.addView(v);
        return v;
    }

    public static ButtonView addButton(ViewGroup parent, ClickListener l, float x, float y, float w, float h, int id, int imageRes) {
        try {
            // Each helper logs and returns null when building fails, so callers must allow a null
            // view.
            return place(parent, new ButtonView(parent.getContext(), l, id, imageRes, 0), x, y, w, h);
        } catch (Throwable e) {
            logError("gV_B", e.getMessage());
            return null;
        }
    }

    public static ButtonView addButton(ViewGroup parent, ClickListener l, float x, float y, float w, float h, int kind) {
        try {
            // kind is passed both in the id position and as the last constructor argument, with no
            // image resource.
            return place(parent, new ButtonView(parent.getContext(), l, kind, 0, kind), x, y, w, h);
        } catch (Throwable e) {
            logError("gV_B2", e.getMessage());
            return null;
        }
    }

    /** style: 0 normal, 1 bold, 2 small, 4 bold and larger. */
    public static TextView addLabel(ViewGroup parent, float x, float y, float w, float h, String text, int style, boolean single) {
        try {
            TextView v = new TextView(parent.getContext());
            v.setText(text);
            v.setTextColor(0xFFF0D8AA);
            // Any style other than 2 or 4 keeps the base pixel size, and only 1 and 4 are bold.
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * (style == 2 ? 0.8f : (style == 4 ? 1.2f : 1f)));
            v.setTypeface(Typeface.DEFAULT, (style == 1 || style == 4) ? Typeface.BOLD : Typeface.NORMAL);
            v.setSingleLine(single);
            if (single)
                v.setEllipsize(TextUtils.TruncateAt.END);
            return place(parent, v, x, y, w, h);
        } catch (Throwable e) {
            logError("gV_L", e.getMessage());
            return null;
        }
    }

    public static ImageView addImage(ViewGroup parent, float x, float y, float w, float h, int resId, Bitmap bmp, boolean fit) {
        try {
            ImageView v = new ImageView(parent.getContext());
            // A bitmap wins over resId and with neither the view stays empty; fit keeps the
            // picture's shape inside w by h, otherwise it is stretched to fill.
            if (bmp != null)
                v.setImageBitmap(bmp);
            else if (resId != 0)
                v.setImageResource(resId);
            v.setScaleType(fit ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
            return place(parent, v, x, y, w, h);
        } catch (Throwable e) {
            logError("gV_I", e.getMessage());
            return null;
        }
    }

    public static InputField addInput(ViewGroup parent, float x, float y, float w, float h, boolean singleLine) {
        try {
            return place(parent, new InputField(parent.getContext(), singleLine), x, y, w, h);
        } catch (Throwable e) {
            logError("gV_N", e.getMessage());
            return null;
        }
    }

    /** A vertical ScrollView. */
    public static ViewGroup addScrollView(ViewGroup parent, float x, float y, float w, float h) {
        try {
            return place(parent, new ScrollView(parent.getContext()), x, y, w, h);
        } catch (Throwable e) {
            logError("gV_S", e.getMessage());
            return null;
        }
    }

    public static ViewGroup addContainer(ViewGroup parent, float x, float y, float w, float h) {
        return addScrollView(parent, x, y, w, h);
    }

    /** A list filling parent: w wide and as high as its content, or as wide as its content. */
    public static LinearLayout addListLayout(ViewGroup parent, float w, boolean vertical) {
        try {
            LinearLayout v = new LinearLayout(parent.getContext());
            v.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            // FrameLayout params suit a ScrollView parent, which is a FrameLayout; a horizontal
            // list takes the parent's full height.
            v.setLayoutParams(vertical ? new FrameLayout.LayoutParams((int) w, FrameLayout.LayoutParams.WRAP_CONTENT)
                    : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
            parent.addView(v);
            return v;
        } catch (Throwable e) {
            logError("gV_LL", e.getMessage());
            return null;
        }
    }

    public static LinearLayout addLinearLayout(ViewGroup parent, float w, boolean vertical) {
        return addListLayout(parent, w, vertical);
    }

    public static ScrollContainer addScrollContainer(ViewGroup parent, PageListener l, float x, float y, float w, float h) {
        try {
            ScrollContainer v = new ScrollContainer(parent.getContext(), l);
            // Only the horizontal scroll bar is hidden; scrolling itself stays on.
            v.setHorizontalScrollBarEnabled(false);
            return place(parent, v, x, y, w, h);
        } catch (Throwable e) {
            logError("gV_SC", e.getMessage());
            return null;
        }
    }

    /** bg: a dark translucent background. */
    public static RelativeLayout addRelativeLayout(ViewGroup parent, float x, float y, float w, float h, boolean bg) {
        try {
            RelativeLayout v = new RelativeLayout(parent.getContext());
            if (bg)
                v.setBackgroundColor(0x40000000);
            return place(parent, v, x, y, w, h);
        } catch (Throwable e) {
            logError("gV_R", e.getMessage());
            return null;
        }
    }

    public static RelativeLayout addRow(ViewGroup parent, float x, float y, float w, float h, boolean bg) {
        return addRelativeLayout(parent, x, y, w, h, bg);
    }

    public static OptionRow addOption(LinearLayout parent, float w, float h, int kind) {
        try {
            // Placed at x 0 in a LinearLayout, so it has no left margin and follows the list's
            // order.
            return place(parent, new OptionRow(parent.getContext(), w, h, kind), 0, 0, w, h);
        } catch (Throwable e) {
            logError("gV_O", e.getMessage());
            return null;
        }
    }

    public static ThemeSelector addSelector(RelativeLayout parent, float x, float w, float h, int kind) {
        try {
            // x sets the left position; y is always 0 in the RelativeLayout.
            return place(parent, new ThemeSelector(parent.getContext(), w, h, kind), x, 0, w, h);
        } catch (Throwable e) {
            logError("gV_T", e.getMessage());
            return null;
        }
    }

    public static void addVerticalSpace(LinearLayout parent, float h) {
        try {
            // A 1-pixel-wide empty view; in a vertical list it adds h of space below the previous
            // item.
            place(parent, new View(parent.getContext()), 0, 0, 1, h);
        } catch (Throwable e) {
            logError("gV_V", e.getMessage());
        }
    }

    public static void addHorizontalSpace(LinearLayout parent, float w) {
        try {
            // A 1-pixel-high empty view; in a horizontal list it adds w of space after the
            // previous item.
            place(parent, new View(parent.getContext()), 0, 0, w, 1);
        } catch (Throwable e) {
            logError("gV_H", e.getMessage());
        }
    }
}
