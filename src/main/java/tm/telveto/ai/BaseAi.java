/*
 * Chooses cards for a computer seat on top of SimpleAi's rank, suit and power helpers. Every
 * chooser first calls updateState, which sorts the seat's Hand, copies its values into hand[],
 * packs the lying cards into table[], reads the next opponent's cards once the deck is empty and
 * works out stage. The returned index is a position in hand[]. It matches the Hand only because
 * both were read in that same call. Each chooser catches any Throwable, logs it and falls back to
 * SimpleAi's choice or to -1.
 */
package tm.telveto.ai;

import telveto.ads.Game;
import telveto.ads.Hand;

/**
 * Level 2: keeps trumps and high cards longer. Also keeps the state that AiStrategy reads,
 * filled by updateState(seat); hand[] is in the order of the seat's Hand, which updateState
 * sorts strongest first, so the weakest card is last and the returned indexes stay valid.
 */
public class BaseAi extends SimpleAi {
    protected int seat;
    /**
     * hand[0..handSize-1] hold card values in the Hand's current order; 36 slots fit the whole
     * deck.
     */
    protected int[] hand = new int[36];
    protected int handSize;
    /** Values of the cards lying, in slot order: table[tableCount - 1] was put down last. */
    protected int[] table = new int[12];
    protected int tableCount;
    /** The next opponent's cards once the deck is empty, else enemyCount is 0. */
    protected int[] enemyCards = new int[36];
    protected int enemyCount;
    /** How far the deck has run down: 0 at the deal .. 6 when it is empty. */
    protected int stage;

    /**
     * Copies the card values of h into the array from index 0 and returns how many; a null card in
     * h throws, and the calling method's catch logs it.
     */
    private static int read(Hand h, int[] into) {
        int n = 0;
        for (int i = 0; i < h.size(); i++) into[n++] = h.get(i).value;
        return n;
    }

    /** Fills the state from the Game model for the seat. */
    protected void updateState(int seat) {
        try {
            // Set before sortHand, which looks up the Hand of this.seat.
            this.seat = seat;
            // Sorting here also re-reads hand[], so indexes chosen afterwards point into the Hand
            // as it now lies.
            sortHand(Game.gameView.defaultSort);
            tableCount = 0;
            // Null slots are skipped, so table[] is packed: with slots 0, 1 and 4 filled,
            // tableCount is 3.
            for (int i = 0; i < 12; i++) {
                if (Game.table.get(i) != null) table[tableCount++] = Game.table.get(i).value;
            }
            // Seats after this one in 1..4 order, wrapping; k = 4 is this seat.
            enemyCount = 0;
            int seats = 0;
            for (int k = 1; k <= 4; k++) {
                // For seat 2 this visits seats 3, 4, 1 and then 2 itself.
                Hand h = Game.getHand((seat - 1 + k) % 4 + 1);
                if (h == null || !h.active) continue;
                seats++;
                // Only the first active seat after this one is read, and only while the deck is
                // empty; otherwise enemyCount stays 0.
                if (k < 4 && enemyCount == 0 && Game.deck.size() == 0) enemyCount = read(h, enemyCards);
            }
            // dealt is what the deck held right after six cards went to each active seat: 24 for
            // two seats, 12 for four.
            int dealt = 36 - 6 * seats;
            // Example with two seats: dealt 24 and 12 cards still in the deck give (24 - 12) * 6 /
            // 24 = 3, and an empty deck gives 6; a deck larger than dealt is clamped to 0.
            stage = dealt <= 0 ? 6 : Math.max(0, Math.min(6, (dealt - Game.deck.size()) * 6 / dealt));
        } catch (Throwable e) {
            Game.logError("L2_U", e.getMessage());
        }
    }

    /** Sorts hand[] and the seat's Hand: mode 1 strongest first (trumps first), else weakest first. */
    protected void sortHand(final int mode) {
        try {
            Hand h = Game.getHand(seat);
            // Mode 1 orders by falling power, any other mode by rising power; power is unique per
            // card, so no two cards tie.
            if (h != null) h.sort((a, b) -> mode == 1 ? power(b.value) - power(a.value) : power(a.value) - power(b.value));
            // hand[] is re-read after the sort so its indexes match the Hand; a missing Hand
            // leaves handSize 0, and every chooser then finds nothing.
            handSize = h == null ? 0 : read(h, hand);
        } catch (Throwable e) {
            Game.logError("L2_S", e.getMessage());
        }
    }

    /** Whether the rank of value lies on the table (or the table is empty). */
    private boolean onTable(int value) {
        // Uses the packed table[] from the last updateState, whereas SimpleAi.rankOnTable reads
        // Game.table directly.
        boolean found = tableCount == 0;
        for (int i = 0; i < tableCount && !found; i++) found = rank(table[i]) == rank(value);
        return found;
    }

    /** Whether value may be put down as one more attack card. */
    protected boolean isPlayable(int value) {
        try {
            // Called with limits on, so the defender must also hold more cards than lie unbeaten.
            return onTable(value) && roomOnTable(true);
        } catch (Throwable e) {
            Game.logError("L2_I", e.getMessage());
        }
        return false;
    }

    /** Seats still in the deal: active ones holding cards, or all active ones while the deck lasts. */
    protected int playersLeft() {
        // Counts over seats 1..4; an error midway returns the count reached so far.
        int n = 0;
        try {
            for (int s = 1; s <= 4; s++) {
                Hand h = Game.getHand(s);
                if (h != null && h.active && (h.size() > 0 || Game.deck.size() > 0)) n++;
            }
        } catch (Throwable e) {
            Game.logError("L2_L", e.getMessage());
        }
        return n;
    }

    /** Index in hand[] of the weakest card that passes the test, or -1. */
    protected int lowest(Test test) {
        // Linear scan; because power is unique per card, the result does not depend on the order
        // of hand[].
        int best = -1;
        for (int i = 0; i < handSize; i++) {
            if (test.ok(hand[i]) && (best < 0 || power(hand[i]) < power(hand[best]))) best = i;
        }
        return best;
    }

    /** Follow-up or throw-in: no trumps and nothing above the queen while stage < 4. */
    private int spareFollowUp(int seat, boolean limits) {
        // Refreshes the state, so the returned index points into the Hand as sorted by this call.
        updateState(seat);
        final int trump = Game.gameView.trumpSuit;
        // Example: at stage 2 a non-trump of rank 7 is kept back even when its rank lies on the
        // table; at stage 4 it may be played.
        return roomOnTable(limits) ? lowest(v -> onTable(v) && (stage >= 4 || (suit(v) != trump && rank(v) <= 6))) : -1;
    }

    /** The lowest non-trump, one with a partner of its rank first; else the lowest trump. */
    @Override
    public int chooseAttackCard(int seat) {
        try {
            updateState(seat);
            final int trump = Game.gameView.trumpSuit;
            // The nested lowest only tests whether another non-trump of the same rank is held.
            // With non-trumps of rank 2, rank 5 and rank 5, a rank-5 card is led although rank 2
            // is lower.
            int card = lowest(v -> suit(v) != trump && lowest(w -> w != v && suit(w) != trump && rank(w) == rank(v)) >= 0);
            // No pair among the non-trumps: the lowest non-trump alone.
            if (card < 0) card = lowest(v -> suit(v) != trump);
            // A hand of trumps only leads its lowest trump; an empty hand gives -1.
            return card >= 0 ? card : lowest(v -> true);
        } catch (Throwable e) {
            Game.logError("L2_M", e.getMessage());
        }
        return super.chooseAttackCard(seat);
    }

    @Override
    public int chooseFollowUpCard(int seat) {
        try {
            // Limits on: the defender's card count caps the open attacks, as in chooseExtraCard.
            return spareFollowUp(seat, true);
        } catch (Throwable e) {
            Game.logError("L2_Ad", e.getMessage());
        }
        return -1;
    }

    @Override
    public int chooseExtraCard(int seat) {
        try {
            return spareFollowUp(seat, true);
        } catch (Throwable e) {
            Game.logError("L2_Ad2", e.getMessage());
        }
        return -1;
    }

    @Override
    public int chooseAddCard(int seat) {
        try {
            // Without limits only the cap of six attack cards applies; the caller counts
            // attacksLeft.
            return spareFollowUp(seat, false);
        } catch (Throwable e) {
            Game.logError("L2_Ta", e.getMessage());
        }
        return -1;
    }

    /**
     * The lowest card that beats, non-trumps first; while stage < 3 and at most 2 cards lie,
     * takes (-1) rather than spend a trump of rank index 4 (ten) or higher.
     */
    @Override
    public int chooseBeatingCard(int seat, int maxCard, boolean refreshTable) {
        try {
            updateState(seat);
            // A negative maxCard makes target pick the last unbeaten attack card; -1 then means
            // nothing is left to beat.
            final int t = target(maxCard);
            // Every non-trump has lower power than every trump, so a non-trump that beats is
            // always chosen over a trump.
            int card = t < 0 ? -1 : lowest(v -> Game.beats(v, t));
            // Example: at stage 1 with one card lying and the lowest beater a trump of rank 5, the
            // result is -1; at stage 3, or with three cards lying, the trump is played.
            if (card >= 0 && stage < 3 && tableCount <= 2 && suit(hand[card]) == Game.gameView.trumpSuit && rank(hand[card]) >= 4) card = -1;
            return card;
        } catch (Throwable e) {
            Game.logError("L2_An", e.getMessage());
        }
        return super.chooseBeatingCard(seat, maxCard, refreshTable);
    }

    /** Transfer with the lowest card of the attack rank that keeps the trumps: a non-trump, or a trump of rank < 3. */
    @Override
    public int chooseTableCard(int seat) {
        try {
            updateState(seat);
            // Empty table: nothing to transfer.
            if (tableCount == 0) return -1;
            // The rank of the first lying card is the attack rank.
            final int r = rank(table[0]);
            return lowest(v -> rank(v) == r && (suit(v) != Game.gameView.trumpSuit || r < 3));
        } catch (Throwable e) {
            Game.logError("L2_P", e.getMessage());
        }
        return -1;
    }
}
