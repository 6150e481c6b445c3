/*
 * Plays a whole deal against the computer by driving the table as the person would. playToEnd
 * loops until the game is over or a time limit runs out: on the person's turn it taps cards in
 * hand order until one leaves the hand, and if none does it presses the first visible lower
 * button. The second test deals, interrupts a new deal mid-way and checks that the hands come out
 * as on a quiet table.
 */
package telveto.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import tm.telveto.ai.ComputerPlayer;
import tm.telveto.widget.ButtonView;

/** A deal against the computer, played to its end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameTest {

    /** Plays the person's moves: the first card the table takes, else the take or pass button. */
    static void playToEnd(Player table, long limitMs) {
        // A wall-clock limit, so a game that stalls ends the loop instead of hanging.
        long end = System.currentTimeMillis() + limitMs;
        while (!table.gameOver && System.currentTimeMillis() < end) {
            StartTest.run(100);
            if (table.turn != table.human) continue;
            Hand h = Game.getHand(table.human);
            int before = h.size();
            // Stops at the first card the table accepts, which it detects by the hand shrinking.
            // Cards it refuses stay in hand, and each tap gets 150 ms to take effect.
            for (int i = 0; i < before && h.size() == before; i++) {
                Card c = h.get(i);
                if (c != null) c.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
                StartTest.run(150);
            }
            // A card was played or the turn moved on, so the buttons are not needed this round.
            if (h.size() != before || table.turn != table.human) continue;
            for (int i = 0; i < table.getChildCount(); i++) {
                View v = table.getChildAt(i);
                // Only buttons below the top third of the screen count: at a screenHeight of 480,
                // a button must sit below y = 160.
                if (v instanceof ButtonView && v.getVisibility() == View.VISIBLE && v.getY() > Game.screenHeight / 3) {
                    v.performClick();
                    StartTest.run(150);
                    break;
                }
            }
        }
    }

    @Test
    public void dealAgainstTheComputerRunsToItsEndAndCounts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Game.moveDelay = 20;
        Game.animSpeed = 20;
        Game.playerCount = 3;
        Game.difficulty = 3;
        Game.gameType = 1;
        activity.showScreen(new ComputerPlayer(activity), Game.newGameSetup());
        // turn stays 0 until the deal is finished.
        for (int t = 0; t < 200 && Game.gameView.turn == 0; t++) StartTest.run(50);
        // Three players with 6 cards each take 18 of the 36 cards and leave 18 in the deck.
        assertEquals(6, Game.seat1.size());
        assertEquals(6, Game.seat3.size());
        assertEquals(6, Game.seat4.size());
        assertEquals(18, Game.deck.size());
        playToEnd(Game.gameView, 240000);
        assertTrue(Game.gameView.gameOver);
        StartTest.run(200);
        // The finished deal is counted once in MainActivity's statistics.
        assertEquals(1, MainActivity.altGamesPlayed3);
        // The closing toast names a loser or says nobody loses.
        assertTrue(ShadowToast.getTextOfLatestToast().matches(".*(loses|Nobody loses)"));
    }

    /** The cards of seats 1, 3 and 4 once the table on show has dealt. */
    static List<Set<Integer>> handsWhenDealt() {
        // Waits for the deal to finish, then collects each seat's card values as sets, so dealing
        // order does not matter.
        for (int t = 0; t < 200 && Game.gameView.turn == 0; t++) StartTest.run(50);
        List<Set<Integer>> hands = new ArrayList<>();
        for (int seat : new int[]{1, 3, 4}) {
            Set<Integer> h = new HashSet<>();
            for (int i = 0; i < Game.getHand(seat).size(); i++) h.add(Game.getHand(seat).get(i).value);
            hands.add(h);
        }
        return hands;
    }

    /** A new game while the last one is still being dealt deals the same cards as on a quiet table. */
    @Test
    public void newGameDuringADealDealsItsOwnCards() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Game.playerCount = 3;
        Game.animSpeed = 40;
        // The same setup string each time, so every deal should hand out the same cards.
        activity.showScreen(new ComputerPlayer(activity), "7_1_0_3_");
        List<Set<Integer>> quiet = handsWhenDealt();
        assertEquals(6, quiet.get(0).size());
        // the first card reaches seat 1 after 600 ms, the next ones every 150 ms
        Game.animSpeed = 600;
        activity.showScreen(new ComputerPlayer(activity), "7_1_0_3_");
        // 650 ms falls between the first card reaching seat 1 at 600 ms and the next one at 750
        // ms, so the second new game starts during a deal.
        StartTest.run(650);
        activity.showScreen(new ComputerPlayer(activity), "7_1_0_3_");
        assertEquals(quiet, handsWhenDealt());
        // The interrupted deal leaves no extra or missing cards in the deck.
        assertEquals(18, Game.deck.size());
    }
}
