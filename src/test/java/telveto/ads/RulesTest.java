/*
 * Checks Player's and Game's rules on hand-made positions. A card is Game.cards[suit * 9 + rank],
 * and k and name convert both ways between that index and text such as "9S". table resets the
 * static Game state on a fresh activity, hand and lay fill seats and table slots, and play arms a
 * move on Game.gameView before playing a card. The helpers are public and static because AiTest
 * builds its positions with them.
 */
package telveto.ads;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Player's rules on hand-made positions. Cards: "9S" (ranks 6789TJQKA, suits SCDH), hearts trump. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RulesTest {
    /**
     * The table under test, set at the start of each test.
     */
    Player t;

    public static Card k(String s) {
        // "9S" is suit 0 and rank 3, so cards[3]; "8H" is 3 * 9 + 2 = 29. A string shorter than 2
        // such as "-" or "" gives null, which lay skips.
        return s.length() < 2 ? null : Game.cards["SCDH".indexOf(s.charAt(1)) * 9 + "6789TJQKA".indexOf(s.charAt(0))];
    }

    public static String name(Card c) {
        // The inverse of k: 29 gives rank 29 % 9 = 2 ("8") and suit 29 / 9 = 3 ("H"). Null gives
        // "-", the mark AiTest expects when no card is chosen.
        return c == null ? "-" : "6789TJQKA".charAt(c.value % 9) + "" + "SCDH".charAt(c.value / 9);
    }

    /** Seat's cards; the seat takes part in the deal. */
    public static void hand(int seat, String cards) {
        Game.getHand(seat).active = true;
        Game.getHand(seat).clear();
        // Splitting "" on " " yields one empty string, skipped here, so hand(s, "") empties the
        // seat.
        for (String s : cards.split(" ")) if (!s.isEmpty()) Game.getHand(seat).add(k(s));
    }

    /** Slots 0, 1, ...; "-" leaves one empty. */
    public static void lay(String cards) {
        Game.table.clear();
        String[] a = cards.split(" ");
        // A card's slot is its position: even slots take attack cards and the odd slot after each
        // takes the card beating it, so "8S - 8C" leaves slot 1 open to beat 8S.
        for (int i = 0; i < a.length; i++) if (k(a[i]) != null) Game.table.put(i, k(a[i]));
    }

    /** Shows a plain table: hearts trump, no cards, no seats, round 0, classic. */
    public static Player table(int attacker, int defender) {
        // Each call builds a new activity, but Game's fields are static and keep the last test's
        // values, so everything the rules read is reset below.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Short delays keep animated moves from holding up the test.
        Game.moveDelay = Game.animSpeed = 10;
        Player t = new Player(a, 0, 1);
        // Showing t makes it Game.gameView, which play and the rules read.
        a.showScreen(t, null);
        t.gameOver = false;
        t.trumpSuit = 3;
        t.attacker = attacker;
        t.defender = defender;
        lay("");
        Game.deck.clear();
        Game.rounds = Game.gameType = 0;
        // All four seats start empty and out of the deal; a test's hand call brings a seat back
        // in.
        for (int s = 1; s <= 4; s++) {
            hand(s, "");
            Game.getHand(s).active = false;
        }
        return t;
    }

    /** Arms a move (a attack, + throw-in, d defend, s endgame slot, p transfer) and plays c by the rules. */
    public static boolean play(char move, String c) {
        Player t = Game.gameView;
        if (move == 'a') t.attack(null);
        if (move == '+') t.addCards(null);
        if (move == 'd') t.defend(null);
        if (move == 's') t.addToTable(null, -1);
        // A transfer is played only when parry accepts it; a negative result means no transfer is
        // allowed.
        if (move == 'p' && t.parry(null) < 0) return false;
        // Attacks and throw-ins come from the attacker's seat, every other move from the
        // defender's; slot -1 leaves the choice of slot to Player.
        return t.playCard(move == 'a' || move == '+' ? t.attacker : t.defender, k(c), -1);
    }

    void roles(int attacker, int defender) {
        assertEquals(attacker, t.attacker);
        assertEquals(defender, t.defender);
    }

    @Test
    public void attackAndFollowUp() {
        t = table(1, 3);
        hand(1, "7S 7C 7D 9S");
        hand(3, "6S JS");
        assertTrue(play('a', "7S"));  // any card on an empty table
        assertFalse(play('a', "9S"));  // rank not on the table
        assertTrue(play('a', "7C"));
        assertFalse(play('a', "7D"));  // 2 open = the defender's 2 cards
        hand(3, "6S JS JC");
        assertTrue(play('a', "7D"));
        // Five pairs lie in slots 0 to 9, so the next attack card goes to slot 10.
        lay("6S 8S 6C 8C 6D 8D 7S 9S 7C 9C");
        hand(1, "7D 8H");
        hand(3, "AS AC AD KS KC KD");
        assertTrue(play('a', "7D"));  // the 6th attack card, not a 7th
        assertSame(k("7D"), Game.table.get(10));
        assertFalse(play('a', "8H"));
    }

    @Test
    public void beatingAndTheEndgameSlots() {
        t = table(1, 3);
        assertTrue(Game.beats(k("9S").value, k("8S").value));
        assertFalse(Game.beats(k("7S").value, k("8S").value));
        assertTrue(Game.beats(k("6H").value, k("AS").value));
        assertFalse(Game.beats(k("AS").value, k("6H").value));
        // A non-trump never beats a card of another suit, however high.
        assertFalse(Game.beats(k("AC").value, k("6S").value));
        lay("8S");
        hand(3, "7S 9S 9C 6H");
        assertFalse(play('d', "7S"));
        assertTrue(play('d', "9S"));
        assertSame(k("9S"), Game.table.get(1));
        lay("8S - 8C");  // two open: beaten slot by slot
        assertTrue(Game.isEndgame());
        assertEquals(3, Game.findSlot(k("9C")));
        assertEquals(1, Game.findSlot(k("6H")));
        assertEquals(-1, Game.findSlot(k("AD")));
        // Each endgame card needs the slot move armed again first.
        t.addToTable(null, -1);
        assertFalse(t.playCard(3, k("9C"), 1));  // does not beat 8S
        assertTrue(t.playCard(3, k("9C"), 3));
        assertEquals(-1, Game.findSlot(k("TC")));  // 8C is beaten
        assertFalse(Game.isEndgame());
        t.addToTable(null, -1);
        assertFalse(t.playCard(3, k("6H"), 3));  // beaten already
        assertFalse(t.playCard(3, k("6H"), 4));  // an attack slot
        assertTrue(t.playCard(3, k("6H"), 1));
    }

    @Test
    public void transferOnlyWhenEveryConditionHolds() {
        t = table(1, 3);
        Game.gameType = Game.rounds = 1;
        hand(3, "7C 8S");
        hand(4, "AD AC AH");
        lay("7S TS 7D");
        assertEquals(-1, t.parry(null));  // a card is beaten
        lay("7S");
        Game.gameType = 0;
        // Classic deals (game type 0) never allow a transfer.
        assertEquals(-1, t.parry(null));
        Game.gameType = 1;
        Game.rounds = 0;
        // Nor does a transfer deal's first turn, round 0.
        assertEquals(-1, t.parry(null));
        Game.rounds = 1;
        hand(4, "AD");
        assertEquals(-1, t.parry(null));  // 1 card could not face 2
        hand(4, "AD AC");
        assertFalse(play('p', "8S"));
        assertTrue(play('p', "7C"));
        // After the transfer seat 3 attacks seat 4, and it is seat 4's turn.
        t.afterParry();
        roles(3, 4);
        assertEquals(4, t.turn);
    }

    @Test
    public void takeWithThrowInThenBeatenTurns() {
        t = table(1, 3);
        lay("7S 9S 7C");
        hand(1, "7D 9D 9C 6S");
        hand(3, "AS AC AD");
        hand(4, "KS KC KD QS QC");
        Game.deck.add(k("JS"));
        Game.deck.add(k("JC"));
        t.take();
        assertEquals(2, t.attacksLeft);  // min(6 - 2 attacks, 3 cards - 1 open)
        assertFalse(play('+', "6S"));
        assertTrue(play('+', "7D"));
        t.attacksLeft--;  // as the callers count
        assertTrue(play('+', "9D"));
        t.attacksLeft--;
        assertFalse(play('+', "9C"));
        t.endDefense();
        // Seat 3 takes its 3 cards, the 3 on the table and both throw-ins: 8.
        assertEquals(8, Game.seat3.size());
        assertEquals(5, Game.seat4.size());  // the attacker drew the deck first
        assertEquals(1, Game.rounds);
        roles(4, 1);  // the seat after the defender
        lay("7H");
        t.pass();  // not with a card open
        assertEquals(1, Game.table.size());
        lay("7H 8H");
        t.pass();  // discarded, the defender attacks
        assertEquals(0, Game.table.size());
        // Seat 1 kept 2 cards after its throw-ins and drew the 2 deck cards.
        assertEquals(4, Game.seat1.size());
        roles(1, 3);
        hand(3, "");
        lay("7H 8H");
        t.pass();  // a defender out of cards: the seat after him
        assertEquals(4, t.attacker);
    }

    @Test
    public void lastSeatHoldingCardsLosesAndIsCounted() {
        t = table(1, 3);
        Game.difficulty = 2;
        Game.gameType = 1;
        // The counters are static, so the test compares against their values before.
        int played = MainActivity.altGamesPlayed2, won = MainActivity.altGamesWon2;
        hand(1, "");
        hand(3, "AS AC");
        lay("7S 9S");  // seat 1 led its last card
        t.pass();
        assertTrue(t.gameOver);
        assertEquals("Mary loses", ShadowToast.getTextOfLatestToast());
        assertEquals(played + 1, MainActivity.altGamesPlayed2);
        // Seat 1 is not the loser, so the game is counted as won at level 2 of the transfer
        // variant.
        assertEquals(won + 1, MainActivity.altGamesWon2);
    }
}
