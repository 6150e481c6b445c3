/*
 * Holds an ordered list of cards for a seat, the deck or the table, with changes synchronized and
 * reads going straight to a copy-on-write list, so drawing can iterate while another thread deals.
 * Game.applySeat sets the seat fields and arrange hands the layout to Game.gameView.
 */
package telveto.ads;

import android.view.View;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cards of one seat, of the deck or of the table. On the table the list holds slots: attack
 * cards at even slots, the card that beats slot 2k at 2k + 1, null for an empty slot.
 */
public class Hand {
    private final List<Card> cards = new CopyOnWriteArrayList<>();
    public volatile boolean active = false, mirrored = false;
    /**
     * The anchor Game.applySeat sets from the seat's screen position.
     */
    public float x, y;
    public int arrangeMode = 0;
    // the seat's name widget, where the notes on its moves show
    public View view = null;
    public String name = "";

    /** The cards held, or lying on the table. */
    public int size() {
        int n = 0;
        for (Card c : cards)
            if (c != null) n++;
        return n;
    }

    /** Null when i is out of range or the table slot is empty. */
    public Card get(int i) {
        try {
            // The catch covers the list shrinking between the bounds check and the read.
            return i >= 0 && i < cards.size() ? cards.get(i) : null;
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public synchronized void add(Card c) {
        cards.add(c);
    }

    public synchronized boolean remove(Card c) {
        return cards.remove(c);
    }

    /**
     * Pads with nulls up to slot: put(3, c) on an empty table adds four entries, slots 0..2 stay
     * null and size() reports 1.
     */
    public synchronized void put(int slot, Card c) {
        while (cards.size() <= slot)
            cards.add(null);
        cards.set(slot, c);
    }

    public int indexOf(Card c) {
        return cards.indexOf(c);
    }

    public synchronized void clear() {
        cards.clear();
    }

    public synchronized void sort(Comparator<Card> order) {
        cards.sort(order);
    }

    /** Lays the cards out as the seat's place on the table asks (mode: 0 bottom, 1 right, 2 top, 3 left). */
    public void arrange(int mode) {
        arrangeMode = mode;
        if (Game.gameView != null)
            Game.gameView.arrangeHand(this);
    }
}
