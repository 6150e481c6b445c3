/*
 * Runs the three computer levels on the same hand-made positions through RulesTest's helpers.
 * table sets up a transfer deal past its first round with 24 cards in the deck, and expect lays
 * the table and seat 3's hand afresh for each level, reads the card that level chooses and plays
 * it with play, so every choice must also be legal under Player's rules. Expected cards are given
 * as three names, one per level in the order SimpleAi, BaseAi, AiStrategy.
 */
package tm.telveto.ai;

import static org.junit.Assert.*;
import static telveto.ads.RulesTest.*;

import java.util.function.ToIntFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import telveto.ads.*;

/** The levels' choices for the computer at seat 3 against seat 1, each played by Player's rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AiTest {

    /** A transfer deal in its second turn, the deck full. */
    static void table(int attacker, int defender) {
        RulesTest.table(attacker, defender);
        hand(1, "");
        hand(3, "");
        Game.gameType = Game.rounds = 1;
        // Cards 0 to 23 are all spades, all clubs and the six lowest diamonds, so no heart is in
        // the deck.
        for (int i = 0; i < 24; i++) Game.deck.add(Game.cards[i]);
    }

    /** Each level on the same table and hand 3: the card chosen ("-" none), which Player accepts. */
    void expect(String table, String hand, ToIntFunction<SimpleAi> choice, char move, String expected) {
        // The order of this array is the order of the names in expected.
        SimpleAi[] ais = {new SimpleAi(), new BaseAi(), new AiStrategy()};
        for (int i = 0; i < 3; i++) {
            // Laid again for each level because the previous level's play changed the table and
            // hand.
            lay(table);
            hand(3, hand);
            // The chosen index is read from seat 3's hand; an expected "-" needs this to come out
            // null.
            Card c = Game.seat3.get(choice.applyAsInt(ais[i]));
            String name = ais[i].getClass().getSimpleName(), e = expected.split(" ")[i];
            assertEquals(name, e, name(c));
            // A null choice is not played; any other card must be accepted by the rules.
            if (c != null) assertTrue(name, play(move, e));
        }
    }

    @Test
    public void leadCard() {
        table(3, 1);
        ToIntFunction<SimpleAi> lead = ai -> ai.chooseAttackCard(3);
        // lowest non-trump; BaseAi one with a partner of its rank first
        expect("", "9S 9D 7C 6H KD", lead, 'a', "7C 9S 7C");
        // deck empty, the opponent holds 9H alone: AiStrategy leads what he cannot beat
        Game.deck.clear();
        hand(1, "9H");
        expect("", "7S TH 6H", lead, 'a', "7S 7S TH");
        // he holds AS 6C: the lowest card neither beats
        hand(1, "AS 6C");
        expect("", "7S QD 9C", lead, 'a', "7S 7S 9C");
    }

    @Test
    public void beatingCard() {
        table(1, 3);
        ToIntFunction<SimpleAi> beat = ai -> ai.chooseBeatingCard(3, -1, true);
        expect("8S", "7S TS 9S 6H AH", beat, 'd', "9S 9S 9S");
        expect("8S", "7S 6C 9D", beat, 'd', "- - -");
        // only a ten of trumps beats: levels 2, 3 take early, not once the deck is empty
        expect("8S", "7S TH", beat, 'd', "TH - -");
        Game.deck.clear();
        expect("8S", "7S TH", beat, 'd', "TH TH TH");
    }

    @Test
    public void transferCard() {
        table(1, 3);
        hand(1, "AD AC AS");
        ToIntFunction<SimpleAi> pass = ai -> ai.chooseTableCard(3);
        expect("7S", "7H 7C 9S", pass, 'p', "7C 7C 7C");
        // a low trump only from level 2 on, never a nine of trumps
        expect("7S", "7H 9S", pass, 'p', "- 7H 7H");
        expect("9S", "9H TS", pass, 'p', "- - -");
    }

    @Test
    public void canAddToTableNeedsADistinctCardForEachOpenOne() {
        table(1, 3);
        SimpleAi ai = new SimpleAi();   // BaseAi and AiStrategy inherit it
        lay("8S - 8D");
        hand(3, "6H 9C");               // one trump for two
        assertFalse(ai.canAddToTable(3));
        hand(3, "9S 9C");               // nothing for 8D
        assertFalse(ai.canAddToTable(3));
        hand(3, "6H 9S");
        assertTrue(ai.canAddToTable(3));
        assertTrue(play('s', "9S"));
        assertTrue(play('s', "6H"));
    }

    @Test
    public void followUpAndThrowInKeepToRanksAndLimits() {
        table(3, 1);
        hand(1, "AS AC AD");
        ToIntFunction<SimpleAi> next = ai -> ai.chooseFollowUpCard(3), more = ai -> ai.chooseAddCard(3);
        expect("7S 9S", "7D 9C 6C KS 7H", next, 'a', "7D 7D 7D");
        // the defender took: a throw-in of a rank on the table
        expect("7S", "6C 7D", ai -> { Game.gameView.take(); return ai.chooseAddCard(3); }, '+', "7D 7D 7D");
        // six attack cards lie
        String six = "6S 9S 6C 9C 7S TS 7C TC 8S JS 8C JC";
        expect(six, "6D 7D", next, 'a', "- - -");
        expect(six, "6D 7D", more, '+', "- - -");
        // as many cards open as the defender holds
        hand(1, "AS");
        // Seat 1 holds one card and one attack card is open, so no level may lead another.
        expect("7S", "7D 6C", next, 'a', "- - -");
    }
}
