/*
 * Makes plain card choices for a computer seat straight from Game.table and the seat's Hand, with
 * no state of its own. Card values 0..35 split into rank (value % 9) and suit (value / 9). power
 * turns a value into a unique strength with trumps above all others, and weakest picks the
 * lowest-power card that passes a Test. The table is read as six attack slots 0, 2, .. 10, each
 * answered in the slot after it; roomOnTable, target and canAddToTable all rely on that pairing.
 */
package tm.telveto.ai;

import java.util.Arrays;

import telveto.ads.Card;
import telveto.ads.Game;
import telveto.ads.Hand;

/**
 * Level 1: plain choices without look-ahead, read straight from the Game model. Every chooser
 * takes the seat of the computer player to move and returns an index into Game.getHand(seat),
 * or -1.
 */
public class SimpleAi {
    /** A test on a card value. */
    protected interface Test {
        boolean ok(int value);
    }

    public static int rank(int value) {
        // Example: value 22 has rank 4 and suit 2.
        return value % 9;
    }

    public static int suit(int value) {
        return value / 9;
    }

    /** Strength, unique per card: non-trumps below trumps, each by rank, then by suit. */
    protected static int power(int value) {
        // Example with trump suit 1: value 13 (rank 4, suit 1) gets 36 + 16 + 1 = 53, value 22
        // (rank 4, suit 2) gets 16 + 2 = 18; rank * 4 + suit spans 0..35, so every trump outranks
        // every non-trump.
        return (suit(value) == Game.gameView.trumpSuit ? 36 : 0) + rank(value) * 4 + suit(value);
    }

    /** Whether the rank of value lies on the table; true for an empty table. */
    protected static boolean rankOnTable(int value) {
        // An empty table accepts any rank, so before the first attack card every card qualifies.
        boolean found = Game.table.size() == 0;
        for (int i = 0; i < 12 && !found; i++) {
            Card c = Game.table.get(i);
            // Every slot is checked, answer slots included, so a rank that only a defender played
            // also counts.
            found = c != null && rank(c.value) == rank(value);
        }
        return found;
    }

    /**
     * Whether one more attack card fits: fewer than 6 attack cards and, with limits, fewer
     * unbeaten ones than the defender holds (a throw-in after a take is limited by the caller).
     */
    protected static boolean roomOnTable(boolean limits) {
        int attacks = 0, open = 0;
        // Even slots hold attack cards; the answer to slot i lies in slot i + 1.
        for (int i = 0; i < 12; i += 2) {
            if (Game.table.get(i) != null) {
                attacks++;
                if (Game.table.get(i + 1) == null) open++;
            }
        }
        Hand h = Game.getHand(Game.gameView.defender);
        // Example: three attacks, two of them unanswered, against a defender holding two cards
        // give open 2, not below 2, so nothing more fits with limits. A missing defender Hand
        // blocks every limited attack.
        return attacks < 6 && (!limits || (h != null && open < h.size()));
    }

    /** The card to beat: maxCard, or when it is negative the last unbeaten attack card; -1 if none. */
    protected static int target(int maxCard) {
        // The loop runs only while maxCard is negative and walks down from slot 10, so it stops at
        // the highest unanswered attack slot; a non-negative maxCard comes back unchanged.
        for (int i = 10; i >= 0 && maxCard < 0; i -= 2) {
            Card c = Game.table.get(i);
            if (c != null && Game.table.get(i + 1) == null) maxCard = c.value;
        }
        return maxCard;
    }

    /** Index in the seat's Hand of the weakest card that passes the test, or -1. */
    protected static int weakest(int seat, Test test) {
        Hand h = Game.getHand(seat);
        int best = -1, bestPower = 0;
        // A missing Hand gives -1; null cards are skipped.
        for (int i = 0; h != null && i < h.size(); i++) {
            Card c = h.get(i);
            if (c != null && test.ok(c.value) && (best < 0 || power(c.value) < bestPower)) {
                best = i;
                bestPower = power(c.value);
            }
        }
        return best;
    }

    /** The weakest card of a rank on the table, while one more attack card fits; -1 if none. */
    protected static int followUp(int seat, boolean limits) {
        return roomOnTable(limits) ? weakest(seat, v -> rankOnTable(v)) : -1;
    }

    /** Lead card on an empty table: the lowest non-trump, else the lowest trump. */
    public int chooseAttackCard(int seat) {
        try {
            // Every non-trump has lower power than every trump, so this is the lowest non-trump
            // when there is one.
            return weakest(seat, v -> true);
        } catch (Throwable e) {
            Game.logError("L1_M", e.getMessage());
        }
        return -1;
    }

    /** The attacker's next card: the lowest card of a rank on the table, non-trumps first. */
    public int chooseFollowUpCard(int seat) {
        try {
            return followUp(seat, true);
        } catch (Throwable e) {
            Game.logError("L1_Ad", e.getMessage());
        }
        return -1;
    }

    /** Fallback for the attacker's next card: the same choice. */
    public int chooseExtraCard(int seat) {
        try {
            return followUp(seat, true);
        } catch (Throwable e) {
            Game.logError("L1_Ad2", e.getMessage());
        }
        return -1;
    }

    /** Throw-in after the defender took (the caller counts attacksLeft). */
    public int chooseAddCard(int seat) {
        try {
            return followUp(seat, false);
        } catch (Throwable e) {
            Game.logError("L1_Ta", e.getMessage());
        }
        return -1;
    }

    /** The lowest card that beats maxCard (or, when it is negative, the last unbeaten card). */
    public int chooseBeatingCard(int seat, int maxCard, boolean refreshTable) {
        try {
            final int t = target(maxCard);
            // Game.beats decides which cards beat t; among those the lowest power wins.
            return t < 0 ? -1 : weakest(seat, v -> Game.beats(v, t));
        } catch (Throwable e) {
            Game.logError("L1_An", e.getMessage());
        }
        return -1;
    }

    /** Transfer card: the lowest non-trump of the attack cards' rank, else -1. */
    public int chooseTableCard(int seat) {
        try {
            final Card first = Game.table.get(0);
            // Slot 0 holds the first attack card; with it empty there is nothing to transfer.
            return first == null ? -1 : weakest(seat,
                    v -> rank(v) == rank(first.value) && suit(v) != Game.gameView.trumpSuit);
        } catch (Throwable e) {
            Game.logError("L1_P", e.getMessage());
        }
        return -1;
    }

    /**
     * Whether the seat's hand beats every unbeaten attack card with distinct cards: the targets
     * from the strongest down, each takes the lowest free card that beats it.
     */
    public boolean canAddToTable(int seat) {
        try {
            Hand h = Game.getHand(seat);
            // At most six attack slots exist, so six keys suffice.
            int[] keys = new int[6];
            int n = 0;
            for (int i = 0; i < 12; i += 2) {
                Card c = Game.table.get(i);
                // The key packs power and value: value 13 with power 53 gives 53 * 36 + 13 = 1921.
                // Sorting keys sorts by power, and 1921 % 36 gives back 13 because values stay
                // below 36.
                if (c != null && Game.table.get(i + 1) == null) keys[n++] = power(c.value) * 36 + c.value;
            }
            Arrays.sort(keys, 0, n);
            // A missing Hand throws here, and the catch returns false.
            boolean[] used = new boolean[h.size()];
            // The strongest targets choose first, each taking the lowest free card that beats it,
            // so cheap beaters stay free for weaker targets.
            for (int k = n - 1; k >= 0; k--) {
                final int t = keys[k] % 36;
                int best = -1;
                for (int i = 0; i < used.length; i++) {
                    Card c = h.get(i);
                    if (!used[i] && c != null && Game.beats(c.value, t) && (best < 0 || power(c.value) < power(h.get(best).value))) best = i;
                }
                // One target without a free beater means the whole set cannot be covered.
                if (best < 0) return false;
                used[best] = true;
            }
            // With no unanswered attack cards the answer is also true.
            return true;
        } catch (Throwable e) {
            Game.logError("L1_AP", e.getMessage());
        }
        return false;
    }
}
