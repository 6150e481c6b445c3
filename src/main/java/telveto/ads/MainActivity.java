/*
 * Starts the app and keeps the deal statistics. onCreate fills Game in a fixed order, shows a
 * ComputerPlayer table and then, from the launch extras, hosts, joins or loads the gallery.
 * showScreen swaps tables, onEvent answers codes posted through Game.postEvent, and dealEnded
 * counts each finished deal in sixteen counters kept in step with KEYS, then may post the next
 * game.
 */
package telveto.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Arrays;
import java.util.HashMap;

import tm.telveto.ai.ComputerPlayer;
import tm.telveto.layout.BaseSeatView;
import tm.telveto.layout.Layouts;
import tm.telveto.ui.ConfirmPanel;
import tm.telveto.ui.SlidePanel;
import tm.telveto.widget.StringRes;

/**
 * Sets up Game, shows the table and keeps the statistics. Launch extras start a game between
 * devices: host=PORT (Wi-Fi) or host=bt (Bluetooth), join=MODE@ADDRESS (1 Bluetooth, 2 the game's
 * server, 3 Wi-Fi); server=HOST:PORT, port=N, name=NAME and players=N change those settings.
 */
public class MainActivity extends Activity {

    // Games played and won against the computer by level: classic, then transfer; between devices: compact.
    public static int gamesPlayed1, gamesPlayed2, gamesPlayed3, gamesWon1, gamesWon2, gamesWon3;
    public static int altGamesPlayed1, altGamesPlayed2, altGamesPlayed3, altGamesWon1, altGamesWon2, altGamesWon3;
    public static int compactGamesPlayed, compactGamesWon, compactAltGamesPlayed, compactAltGamesWon;

    /**
     * Preference keys in the order counters and setCounters use: index 7 is altGamesPlayed2, 13 is
     * compactGamesWon.
     */
    private static final String[] KEYS = {"g1", "g2", "g3", "w1", "w2", "w3", "a1", "a2", "a3", "x1", "x2", "x3", "cg", "cw", "ca", "cx"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Set first, since Game.context() and the preference and toast helpers rely on it
            // before any table exists.
            StringRes.context = this;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Measures must exist before loadCardImages, which sizes every bitmap from them.
            setMetrics(dm.widthPixels, dm.heightPixels, dm.density);
            // Made before the images load, so loadBitmap caches the scaled bitmaps.
            Game.imageCache = new HashMap<>();
            Game.loadSettings(getResources());
            Intent in = getIntent();
            // Extras override the stored settings for this run only; nothing here saves them.
            if (in.hasExtra("server")) Game.serverHost = in.getStringExtra("server");
            if (in.hasExtra("port")) Game.port = Integer.parseInt(in.getStringExtra("port"));
            if (in.hasExtra("name")) Game.playerName = in.getStringExtra("name");
            if (in.hasExtra("players")) Game.playerCount = Integer.parseInt(in.getStringExtra("players"));
            Game.userName = Game.playerName;
            loadStats();
            for (int i = 0; i < 36; i++)
                Game.cards[i] = new Card(this, i);
            Game.loadCardImages(getResources());
            Game.leaveIcon = BitmapFactory.decodeResource(getResources(), R.drawable.leave);
            Game.stayIcon = BitmapFactory.decodeResource(getResources(), R.drawable.stay);
            // The table is on show before hosting or joining starts, so Game.gameView is set for
            // them.
            showScreen(new ComputerPlayer(this), null);

            if (in.hasExtra("host")) {
                Layouts.host(this, "bt".equals(in.getStringExtra("host")) ? 1 : 3);
            } else if (in.hasExtra("join")) {
                // join=3@HOST gives mode 3 and HOST; without @ the address is empty.
                String[] j = in.getStringExtra("join").split("@", 2);
                Layouts.join(this, Integer.parseInt(j[0]), j.length > 1 ? j[1] : "");
            } else {
                Game.promoRequested = true;
                AdLoader.loadGallery();
            }
        } catch (Throwable e) {
            Game.logError("MA_", e.getMessage());
        }
    }

    /** The table's measures from the screen size. */
    static void setMetrics(float w, float h, float density) {
        // m is the shorter side. For 1080 by 1920: unit 120, text 43.2, margin 20, card 135 by
        // 195.75, offset 33.75, board 648, left edge 175, right edge 905, top 20, bottom 1900.
        float m = Math.min(w, h);
        Game.screenWidth = w;
        Game.screenHeight = h;
        Game.density = density;
        Game.scale = density;
        Game.unit = m / 9;
        Game.buttonHeight = Game.unit;
        Game.rowHeight = Game.unit;
        Game.textSize = Game.unit * 0.36f;
        Game.margin = Game.unit / 6;
        Game.cardWidth = m / 8;
        Game.cardHeight = Game.cardWidth * 1.45f;
        Game.cardOffset = Game.cardWidth / 4;
        Game.boardSize = m * 0.6f;
        Game.leftEdge = Game.cardWidth + 2 * Game.margin;
        Game.rightEdge = w - Game.leftEdge;
        Game.topEdge = Game.margin;
        Game.bottomEdge = h - Game.margin;
    }

    /** Shows table in place of the one on show; a setup string ("seed_first_type_players_") deals. */
    public void showScreen(Player table, String setup) {
        try {
            Player old = Game.gameView;
            // The replaced table is marked over and its readers stopped before the new one takes
            // its place; showing the same table again leaves it running.
            if (old != null && old != table) {
                old.gameOver = true;
                old.stopReaders();
            }
            Game.gameView = table;
            // Answering yes stops the readers, resets Layouts and returns to a fresh computer
            // table with no deal.
            table.confirmHandler = new Player.ConfirmHandler() {
                public void onConfirm(boolean yes) {
                    if (yes) {
                        Game.gameView.stopReaders();
                        Layouts.init();
                        showScreen(new ComputerPlayer(MainActivity.this), null);
                    }
                }
            };
            // The table is on screen and its seats laid out before a setup string deals.
            setContentView(table);
            table.layoutSeat();
            if (setup != null) table.newDeal(setup);
        } catch (Throwable e) {
            Game.logError("MA_S", e.getMessage());
        }
    }

    /** 28 connection lost, 46 redraw after a round reset, 47 the next game. */
    void onEvent(int event, int arg) {
        switch (event) {
            case 28:
                Game.showMessage(28, 1);
                break;
            case 46:
                // The redraw always happens; the lost-connection message follows only in a device
                // mode once every socket is gone.
                Game.gameView.refresh();
                // a round reset because the last connection closed
                if (Game.connectionMode != 0 && Game.hostSocket == null && Game.serverSocket == null
                        && Game.client1Socket == null && Game.client2Socket == null && Game.client3Socket == null)
                    Game.showMessage(28, 1);
                break;
            case 47:
                // Against the computer a new deal starts at once; between devices only the table
                // whose human seat is 1 restarts, through Layouts.restart.
                if (Game.connectionMode == 0) showScreen(new ComputerPlayer(this), Game.newGameSetup());
                else if (Game.gameView.human == 1) Layouts.restart(this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Player table = Game.gameView;
        // Back first closes an open panel, then during a game asks to confirm leaving, and only
        // after the game passes to the default, which closes the activity.
        SlidePanel open = table == null ? null : table.openPanel();
        if (open != null) open.slide(false);
        else if (table != null && !table.gameOver)
            (table.stripPanel = new ConfirmPanel(true, StringRes.get(65))).slide(true);
        else super.onBackPressed();
    }

    // ---- statistics ----

    private SharedPreferences prefs() {
        return getPreferences(Context.MODE_PRIVATE);
    }

    /**
     * A snapshot in KEYS order; setCounters writes a changed copy back.
     */
    private static int[] counters() {
        return new int[]{gamesPlayed1, gamesPlayed2, gamesPlayed3, gamesWon1, gamesWon2, gamesWon3,
                altGamesPlayed1, altGamesPlayed2, altGamesPlayed3, altGamesWon1, altGamesWon2, altGamesWon3,
                compactGamesPlayed, compactGamesWon, compactAltGamesPlayed, compactAltGamesWon};
    }

    private static void setCounters(int[] c) {
        gamesPlayed1 = c[0]; gamesPlayed2 = c[1]; gamesPlayed3 = c[2];
        gamesWon1 = c[3]; gamesWon2 = c[4]; gamesWon3 = c[5];
        altGamesPlayed1 = c[6]; altGamesPlayed2 = c[7]; altGamesPlayed3 = c[8];
        altGamesWon1 = c[9]; altGamesWon2 = c[10]; altGamesWon3 = c[11];
        compactGamesPlayed = c[12]; compactGamesWon = c[13]; compactAltGamesPlayed = c[14]; compactAltGamesWon = c[15];
    }

    private void loadStats() {
        int[] c = new int[KEYS.length];
        for (int i = 0; i < c.length; i++)
            c[i] = prefs().getInt(KEYS[i], 0);
        setCounters(c);
    }

    /**
     * Counts a finished deal: against the computer by level in the table of the game type, between
     * devices in the compact pair; from 20 games on a better win percentage goes into "best".
     */
    void dealEnded(Player table, int loser) {
        try {
            int[] c = counters();
            boolean devices = table instanceof BaseSeatView;
            // Difficulty is clamped to 1..3 and made 0-based.
            int level = Math.max(1, Math.min(3, Game.difficulty)) - 1;
            // Against the computer with gameType 1 and difficulty 2, level is 1, played is 7
            // (altGamesPlayed2) and won is 10 (altGamesWon2); between devices gameType 0 gives 12
            // and 13.
            int played = devices ? 12 + 2 * Game.gameType : 6 * Game.gameType + level;
            int won = devices ? played + 1 : played + 3;
            c[played]++;
            // A deal counts as won whenever the human seat is not the loser.
            if (loser != table.human) c[won]++;
            setCounters(c);
            SharedPreferences.Editor e = prefs().edit();
            for (int i = 0; i < c.length; i++)
                e.putInt(KEYS[i], c[i]);
            // best holds eight name and percent pairs joined by ^; copyOf pads a short or empty
            // record to 16 with nulls.
            String[] best = Arrays.copyOf(prefs().getString("best", "").split("\\^"), 16);
            // Against the computer classic uses pairs at 0, 2 and 4 and transfer at 8, 10 and 12
            // by level; between devices 6 or 14.
            int slot = devices ? (Game.gameType == 0 ? 6 : 14) : (Game.gameType == 0 ? 0 : 8) + 2 * level;
            // Integer percent: 13 wins in 20 games gives 65, and it replaces the record only when
            // strictly higher or when none is stored.
            int percent = c[won] * 100 / c[played];
            if (c[played] >= 20 && (best[slot + 1] == null || best[slot + 1].isEmpty() || percent > Integer.parseInt(best[slot + 1]))) {
                best[slot] = Game.playerName;
                best[slot + 1] = String.valueOf(percent);
            }
            StringBuilder sb = new StringBuilder();
            // a slot not set yet holds no name and 0 %
            for (int i = 0; i < 16; i++)
                sb.append(i > 0 ? "^" : "").append(best[i] != null && !best[i].isEmpty() ? best[i] : i % 2 == 1 ? "0" : "");
            e.putString("best", sb.toString()).apply();
            AdLoader.loadGallery();
            // Between devices only seat 1 schedules the restart; event 47 then runs three seconds
            // later on the main thread.
            if (Game.settings.autoRestart && (!devices || table.human == 1))
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        Game.postEvent(47, 1);
                    }
                }, 3000);
        } catch (Throwable e) {
            Game.logError("MA_D", e.getMessage());
        }
    }

    // ---- notes on the computer's moves, shown at the seat's name ----

    private static void note(View seat, String text) {
        // Notes reach only a Player.SeatView; any other view ignores them.
        if (seat instanceof Player.SeatView) ((Player.SeatView) seat).note(text);
    }

    public void showAttackCard(View seat, int rank) {
        note(seat, StringRes.get(66) + " " + Game.rankName(rank));
    }

    public void showDefendCard(View seat, int rank) {
        note(seat, StringRes.get(67) + " " + Game.rankName(rank));
    }

    public void flashHand(View seat) {
        note(seat, StringRes.get(68));
    }

    public void highlightHand(View seat) {
        note(seat, StringRes.get(69));
    }

    public void clearHandHighlight(View seat) {
        note(seat, StringRes.get(70));
    }

    /** Plays a raw sound resource. */
    public void playSound(int res) {
        try {
            // create returns null when the sound can't be prepared, and then nothing plays.
            MediaPlayer mp = MediaPlayer.create(this, res);
            if (mp != null) {
                // Each player releases itself when done, so overlapping sounds each get their own.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer p) {
                        p.release();
                    }
                });
                mp.start();
            }
        } catch (Throwable e) {
            Game.logError("MA_A", e.getMessage());
        }
    }
}
