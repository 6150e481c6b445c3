/*
 * Runs one card game on a single view: four seats, their hands and fans of card backs, a deck of
 * 36 cards, twelve table slots, the rules and the card animation. A deal starts from a setup
 * string whose seed shuffles the deck the same way everywhere. Then a background thread deals and
 * drives the turns, sleeping between steps while moves are animated on the UI thread. Background
 * threads change the deck, the table, the hands and the turn fields only under the shared lock,
 * after checking gameOver. Taps and button presses set the waited move and call the rule methods
 * on new threads.
 */
package telveto.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Random;

import tm.telveto.ai.GameMenuView;
import tm.telveto.ui.ChatPanel;
import tm.telveto.ui.MainMenuPanel;
import tm.telveto.ui.SettingsView;
import tm.telveto.ui.SlidePanel;
import tm.telveto.ui.StatsView;
import tm.telveto.widget.ButtonView;
import tm.telveto.widget.StringRes;

/**
 * The table: seats, hands, table slots, deck, the deal and the card animation, the rules, the
 * human's taps, the table's own buttons and the panels open on it. Subclasses choose the cards of
 * the other seats (ComputerPlayer) or exchange the moves with other devices (BaseSeatView).
 */
public class Player extends RelativeLayout implements Game.ClickListener {

    /**
     * Called with the person's answer to a yes/no question.
     */
    public interface ConfirmHandler {
        void onConfirm(boolean yes);
    }

    // The kind of move the table waits for
    private static final int NONE = 0, ATTACK = 1, DEFEND = 2, ADD = 3, PARRY = 4, SLOT = 5;
    // Ids of the table's buttons (their texts)
    private static final int TAKE = 62, PASS = 63, MENU = 59, SETTINGS = 52, STATS = 57, ABOUT = 58;

    /**
     * human is the seat at this device, 0 when there is none. attacker and defender are the seats
     * in the current turn. attacksLeft is how many cards the attacker may still add after the
     * defender takes.
     */
    public int human = 0, attacker = 0, defender = 0, attacksLeft = 0;
    /**
     * turn is the seat whose move the table waits for, 0 while nobody may move. Volatile because
     * the deal thread writes it and the UI thread reads it.
     */
    public volatile int turn = 0;
    /**
     * trumpSuit stays -1 until the first deal reads it from the deck's bottom card.
     */
    public int trumpSuit = -1, defaultSeat = 3, defaultSort = 1;
    /**
     * Volatile because the UI thread, the deal thread and the tap threads all read these flags.
     * gameOver stops every background loop of this table.
     */
    public volatile boolean busy = false, confirmed = false, gameOver = true, roundOver = true;
    protected volatile boolean needsClearHighlight = false, needsAttackIntro = true, needsDefendIntro = true;
    /**
     * The kind of move waited for, one of the constants above. During endOfTurn it is -1, so a
     * second end of the same turn is refused until refill sets NONE again.
     */
    private volatile int move = NONE;
    /**
     * tapBusy ignores further taps while a tapped card is on its way. expect clears it except on
     * the thread the tap started, tapThread.
     */
    private volatile boolean tapBusy = false;
    private volatile Thread tapThread = null;
    // One lock for every table: a replaced table's threads touch the shared deck, table and hands
    // only while holding it and while their table is not over.
    private static final Object lock = new Object();

    /**
     * Each field holds one open panel; the buttons open a new panel only while its field is null.
     */
    public SlidePanel panel, chatPanel, menuPanel, galleryPanel, squarePanel, stripPanel;
    public ConfirmHandler confirmHandler = null;
    /**
     * The name widgets and card-back fans of seats 1 to 4, looked up by seat through seatView and
     * fan.
     */
    public SeatView seat1, seat2, seat3, seat4;
    public CardFan seat1Cards, seat2Cards, seat3Cards, seat4Cards;
    /**
     * Both buttons sit at the same spot; refresh shows at most one of them, since they depend on
     * different waited moves.
     */
    private ButtonView takeButton, passButton;

    public Player(Context context) {
        this(context, 0, 0);
    }

    /** mode: 0 against the computer, else the connection mode; human: the seat of the person at this device. */
    public Player(Context context, int mode, int human) {
        // Any failure below is only logged, so a partly built table can still be shown.
        super(context);
        try {
            this.human = human;
            setBackgroundColor(0xFF0B5D1E);
            setWillNotDraw(false);
            seat1 = new SeatView(context);
            seat2 = new SeatView(context);
            seat3 = new SeatView(context);
            seat4 = new SeatView(context);
            // Each fan draws the hand it is given; it does not copy it.
            seat1Cards = new CardFan(context, Game.seat1);
            seat2Cards = new CardFan(context, Game.seat2);
            seat3Cards = new CardFan(context, Game.seat3);
            seat4Cards = new CardFan(context, Game.seat4);
            for (View v : new View[]{seat1Cards, seat2Cards, seat3Cards, seat4Cards})
                addView(v, new LayoutParams((int) (Game.cardWidth * 2.5f), (int) (Game.cardHeight * 0.7f)));
            for (View v : new View[]{seat1, seat2, seat3, seat4})
                addView(v, new LayoutParams((int) (Game.unit * 2.6f), (int) (Game.unit * 1.2f)));
            // The four menu buttons form a 2 by 2 grid near the top left, bw wide and bh high,
            // with margin gaps.
            float bw = Game.unit * 2, bh = Game.buttonHeight * 0.7f, bx = Game.unit + 2 * Game.margin;
            Game.addButton(this, this, bx, Game.margin, bw, bh, MENU, R.drawable.but1);
            Game.addButton(this, this, bx + bw + Game.margin, Game.margin, bw, bh, SETTINGS, R.drawable.but1);
            Game.addButton(this, this, bx, Game.margin * 2 + bh, bw, bh, STATS, R.drawable.but1);
            Game.addButton(this, this, bx + bw + Game.margin, Game.margin * 2 + bh, bw, bh, ABOUT, R.drawable.but1);
            // The take and pass buttons go to the right edge, one button height plus a margin
            // above the human's row of cards.
            float rx = Game.screenWidth - bw - Game.margin, ry = Game.bottomEdge - Game.cardHeight - bh - Game.margin;
            takeButton = Game.addButton(this, this, rx, ry, bw, bh, TAKE, R.drawable.but2);
            passButton = Game.addButton(this, this, rx, ry, bw, bh, PASS, R.drawable.but2);
            // Hidden until refresh finds a move that needs them.
            takeButton.setVisibility(GONE);
            passButton.setVisibility(GONE);
        } catch (Throwable e) {
            Game.logError("P_", e.getMessage());
        }
    }

    /** Where seat sits seen from this device: 0 bottom, 1 right, 2 top, 3 left. */
    public int position(int seat) {
        // Turns seats so the human's seat is at the bottom, with a human of 0 counted as seat 1.
        // Example with human 2: seat 2 gives 0 (bottom), seat 3 gives 1 (right), seat 4 gives 2
        // (top), seat 1 gives (1-2+4)%4 = 3 (left).
        return (seat - Math.max(1, human) + 4) % 4;
    }

    public SeatView seatView(int seat) {
        // Any seat outside 1 to 3 maps to seat 4, so a seat of 0 gets seat4.
        switch (seat) {
            case 1: return seat1;
            case 2: return seat2;
            case 3: return seat3;
            default: return seat4;
        }
    }

    private CardFan fan(int seat) {
        switch (seat) {
            case 1: return seat1Cards;
            case 2: return seat2Cards;
            case 3: return seat3Cards;
            default: return seat4Cards;
        }
    }

    /** Shows seat's name widget for its hand. */
    void showSeat(int seat, Hand h) {
        SeatView v = seatView(seat);
        // Links the hand to its widget so the hand's own code can reach it. Inactive seats hide
        // both the widget and the fan.
        h.view = v;
        v.name = h.name;
        v.setVisibility(h.active ? VISIBLE : GONE);
        fan(seat).setVisibility(h.active ? VISIBLE : GONE);
        v.invalidate();
    }

    // ---- layout ----

    /** Places the seats' card fans and name widgets around the table, then the hands. */
    protected void layoutSeat() {
        try {
            for (int seat = 1; seat <= 4; seat++) {
                CardFan f = fan(seat);
                SeatView v = seatView(seat);
                // Places each seat by its screen position rather than its number, so the same code
                // serves every device whatever its human seat.
                switch (position(seat)) {
                    case 0:
                        f.setX(Game.screenWidth / 2 - Game.cardWidth * 2);
                        f.setY(Game.bottomEdge - Game.cardWidth / 2 - Game.margin);
                        v.setX(Game.margin);
                        v.setY(Game.bottomEdge - Game.unit * 1.2f);
                        break;
                    case 1:
                        f.setX(Game.rightEdge + Game.cardWidth / 2 + Game.margin);
                        f.setY(Game.screenHeight / 2 - Game.margin);
                        v.setX(Game.screenWidth - Game.unit * 2.6f - Game.margin);
                        v.setY(Game.screenHeight / 2 - Game.margin - Game.unit * 1.3f);
                        break;
                    case 2:
                        f.setX(Game.screenWidth / 2 - Game.margin);
                        f.setY(Game.topEdge + Game.cardWidth / 2);
                        v.setX(Game.screenWidth / 2 + Game.cardWidth * 2.5f);
                        v.setY(Game.topEdge);
                        break;
                    default:
                        f.setX(Game.leftEdge - Game.cardWidth / 2 - Game.margin);
                        f.setY(Game.screenHeight / 2 + Game.margin);
                        v.setX(Game.margin);
                        v.setY(Game.screenHeight / 2 + Game.margin * 2);
                        break;
                }
                Hand h = Game.getHand(seat);
                // The hands are arranged after the fans are placed; only active hands are
                // arranged.
                if (h.active) h.arrange(h.arrangeMode);
            }
            refresh();
        } catch (Throwable e) {
            Game.logError("P_L", e.getMessage());
        }
    }

    /** Lays out a hand: the person's own face up along the bottom, the others' cards hidden in their fans. */
    void arrangeHand(final Hand h) {
        Game.ui(new Runnable() {
            public void run() {
                try {
                    int n = h.size();
                    // Hands other than the human's, or any hand with a nonzero arrangeMode, hide
                    // their loose card views. Only the fan of the matching seat is redrawn, and it
                    // paints one back per card.
                    if (h.arrangeMode != 0 || h != Game.getHand(human)) {
                        for (int i = 0; i < n; i++)
                            if (h.get(i) != null && h.get(i).getParent() == Player.this) h.get(i).setVisibility(INVISIBLE);
                        for (int s = 1; s <= 4; s++)
                            if (Game.getHand(s) == h) fan(s).invalidate();
                        return;
                    }
                    // The human's row uses the width between the edges, less one card and two
                    // units. Cards overlap when they do not fit: the step is at most 1.05 card
                    // widths, or room/(n-1) when smaller. x0 then centres the row, whose full
                    // width is step*(n-1)+cardWidth.
                    float room = Game.rightEdge - Game.leftEdge - Game.cardWidth - 2 * Game.unit;
                    float step = n > 1 ? Math.min(Game.cardWidth * 1.05f, room / (n - 1)) : 0;
                    float x0 = Game.screenWidth / 2 - (step * (n - 1) + Game.cardWidth) / 2;
                    for (int i = 0; i < n; i++) {
                        Card c = h.get(i);
                        if (c == null || c.getParent() != Player.this) continue;
                        // With hints on and the human to move, every card the rules would accept
                        // for the waited move is lifted by a fifth of a card's height.
                        boolean raised = Game.hintsOn == 1 && turn == human && target(move, human, c, -1) >= 0;
                        // Any running move animation is cancelled first, so it cannot carry the
                        // card away from its place in the row.
                        c.animate().cancel();
                        c.setVisibility(VISIBLE);
                        c.setRotation(0);
                        c.setRotationY(0);
                        c.setFaceUp(true);
                        c.setX(x0 + i * step);
                        c.setY(Game.bottomEdge - Game.cardHeight - (raised ? Game.cardHeight / 5 : 0));
                        c.bringToFront();
                    }
                } catch (Throwable e) {
                    Game.logError("P_A", e.getMessage());
                }
            }
        });
    }

    /** Re-reads the hands and the settings shown, and which of the take and pass buttons apply. */
    public void refresh() {
        Game.ui(new Runnable() {
            public void run() {
                try {
                    for (int s = 1; s <= 4; s++) {
                        Hand h = Game.getHand(s);
                        if (h.active && s == human) arrangeHand(h);
                        fan(s).invalidate();
                        seatView(s).invalidate();
                    }
                    // Buttons show only on the human's turn in a running game. Take shows while
                    // defending. Pass shows while adding, or while attacking with cards on the
                    // table and every one of them beaten.
                    boolean mine = !gameOver && turn == human && human > 0;
                    takeButton.setVisibility(mine && (move == DEFEND || move == SLOT) ? VISIBLE : GONE);
                    passButton.setVisibility(mine && (move == ADD || (move == ATTACK && Game.table.size() > 0 && unbeaten() == 0)) ? VISIBLE : GONE);
                    // Cards are brought to the front during arrangeHand, so the buttons are raised
                    // again to stay clickable above them.
                    takeButton.bringToFront();
                    passButton.bringToFront();
                    invalidate();
                } catch (Throwable e) {
                    Game.logError("P_R", e.getMessage());
                }
            }
        });
    }

    private float slotX(int slot) {
        // Slots come in pairs: an even slot holds an attack card, the odd slot after it the card
        // beating it. Pairs 0 to 2 form the upper row and 3 to 5 the lower. Example, slot 7: pair
        // 3 is the first column of the lower row. Being odd, it is shifted 0.3 card widths right
        // and 0.15 card heights down, so it half covers slot 6.
        int pair = slot / 2;
        float pw = Game.cardWidth * 1.6f;
        return Game.screenWidth / 2 - 1.5f * pw + (pair % 3) * pw + (slot % 2) * Game.cardWidth * 0.3f;
    }

    private float slotY(int slot) {
        int pair = slot / 2;
        return Game.screenHeight / 2 - Game.cardHeight * 1.15f + (pair / 3) * Game.cardHeight * 1.2f + (slot % 2) * Game.cardHeight * 0.15f;
    }

    private float deckX() {
        return Game.leftEdge + Game.margin * 2;
    }

    private float deckY() {
        return Game.screenHeight / 2 - Game.cardHeight / 2;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Once the deck is empty and the game still runs, the trump suit's symbol is drawn where
        // the deck lay. The symbol is the array entry at index trumpSuit, and suits 2 and 3 use
        // one colour while 0 and 1 use another.
        if (trumpSuit >= 0 && Game.deck.size() == 0 && !gameOver) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setTextSize(Game.cardHeight / 2);
            p.setColor(trumpSuit >= 2 ? 0xFFFF4040 : 0xFFF0D8AA);
            canvas.drawText(new String[]{"\u2660", "\u2663", "\u2666", "\u2665"}[trumpSuit], deckX(), deckY() + Game.cardHeight * 0.7f, p);
        }
    }

    // ---- animation ----

    protected void moveCard(final Card card, final float x, final float y, final float yr, final float zr,
                            final boolean faceUp, final int speed, final int delay) {
        Game.ui(new Runnable() {
            public void run() {
                try {
                    // A card that is no longer a child of this table was taken by a newer table
                    // and is left alone.
                    if (card.getParent() != Player.this) return;
                    card.setVisibility(VISIBLE);
                    card.bringToFront();
                    // The face is set and the card is turned to yr at once. The animation then
                    // spins it back to rotationY 0 while it slides to (x, y) and turns to zr, so
                    // it appears to flip on the way.
                    card.setFaceUp(faceUp);
                    card.setRotationY(yr);
                    card.animate().x(x).y(y).rotation(zr).rotationY(0).setDuration(speed).setStartDelay(delay).start();
                } catch (Throwable e) {
                    Game.logError("P_MC", e.getMessage());
                }
            }
        });
    }

    /** Deals the deck's top card to seat, face up only to the person at this device. */
    protected void dealCardTo(int seat) {
        try {
            Hand h = Game.getHand(seat);
            // Nothing is dealt to an inactive or missing hand, to a hand already holding 6, or
            // from an empty deck.
            if (h == null || !h.active || h.size() >= 6 || Game.deck.size() == 0) return;
            Card dealt = Game.deck.get(0);
            Game.deck.remove(dealt);
            // An empty deck after removal means the dealt card was the bottom one, the trump shown
            // face up.
            if (Game.deck.size() == 0) dealt.setFaceUp(false);
            h.add(dealt);
            // t is the spacing between cards of a growing hand, a fortieth of the shorter screen
            // side. At the bottom and top, the n-th card lands t*(n-1) right of the board's left
            // edge. At the sides it lands t*(n-1) down from the board's top, turned by -90 and
            // always face down.
            float t = Math.min(Game.screenWidth, Game.screenHeight) / 40.0F;
            switch (position(seat)) {
                case 0:
                case 2:
                    moveCard(dealt, (Game.screenWidth - Game.boardSize) / 2 + t * (h.size() - 1), h.y, -180, 0, seat == human, Game.animSpeed, 0);
                    break;
                default:
                    moveCard(dealt, h.x + Game.cardOffset, t * (h.size() - 1) + (Game.screenHeight - Game.boardSize) / 2 - Game.cardOffset,
                            180, -90, false, Game.animSpeed, 0);
                    break;
            }
        } catch (Throwable e) {
            Game.logError("P_DC", e.getMessage());
        }
    }

    private static void pause(long ms) {
        try {
            // An interrupted sleep just ends early; the caller carries on.
            Thread.sleep(ms);
        } catch (Throwable e) {
        }
    }

    // ---- the deal ----

    /** Starts a deal from "seed_first_type_players_": everybody is dealt 6, then first attacks. */
    public void newDeal(String setup) {
        try {
            // Only the first three fields are read: the seed, the first seat and the game type. A
            // missing or non-number field throws and is only logged, and no deal starts.
            final String[] a = setup.split("_");
            final long seed = Long.parseLong(a[0]);
            final int first = Integer.parseInt(a[1]);
            Game.gameType = Integer.parseInt(a[2]);
            // The table, deck and hands are rebuilt under the shared lock, so an older table's
            // thread cannot deal from them halfway.
            synchronized (lock) {
                gameOver = false;
                roundOver = false;
                move = NONE;
                turn = 0;
                Game.rounds = 0;
                Game.gameStage = 1;
                Game.table.clear();
                Game.deck.clear();
                for (int s = 1; s <= 4; s++)
                    Game.getHand(s).clear();
                java.util.List<Integer> order = new java.util.ArrayList<>();
                for (int i = 0; i < 36; i++)
                    order.add(i);
                // Shuffles the indexes 0 to 35 with a Random built from the seed. The same seed
                // always gives the same order, so every device rebuilds the same deck.
                java.util.Collections.shuffle(order, new Random(seed));
                for (int v : order)
                    Game.deck.add(Game.cards[v]);
                // The bottom card, index 35, is dealt last, and its suit is trump.
                trumpSuit = Card.suit(Game.deck.get(35).value);
            }
            Game.ui(new Runnable() {
                public void run() {
                    for (int i = 0; i < 36; i++) {
                        Card c = Game.deck.get(i);
                        // A card view can have only one parent, so it is first detached from a
                        // table that may still hold it.
                        if (c.getParent() != null) ((android.view.ViewGroup) c.getParent()).removeView(c);
                        c.animate().cancel();
                        c.setFaceUp(i == 35);
                        c.setRotationY(0);
                        // The trump card lies crosswise and face up, half a card to the right. It
                        // is added at child index 0, so the stacked deck is drawn over it.
                        c.setRotation(i == 35 ? 90 : 0);
                        c.setX(deckX() + (i == 35 ? Game.cardWidth / 2 : 0));
                        c.setY(deckY());
                        c.setVisibility(VISIBLE);
                        addView(c, i == 35 ? 0 : getChildCount(), new LayoutParams((int) Game.cardWidth, (int) Game.cardHeight));
                    }
                }
            });
            new Thread() {
                public void run() {
                    // The deal thread deals one card at a time: six rounds over the active seats.
                    // It takes the lock for each card and stops as soon as gameOver is set, so a
                    // finished or replaced table stops dealing.
                    pause(Game.animSpeed);
                    for (int round = 0; round < 6 && !gameOver; round++)
                        for (int seat = 1; seat <= 4; seat++)
                            if (Game.getHand(seat).active) {
                                synchronized (lock) {
                                    if (gameOver) return;
                                    dealCardTo(seat);
                                }
                                pause(Game.animSpeed / 4);
                            }
                    pause(Game.animSpeed);
                    if (gameOver) return;
                    // After the last card settles, hands are arranged and the first turn starts,
                    // still on this thread.
                    for (int seat = 1; seat <= 4; seat++)
                        if (Game.getHand(seat).active) Game.getHand(seat).arrange(Game.getHand(seat).arrangeMode);
                    startTurn(first);
                }
            }.start();
        } catch (Throwable e) {
            Game.logError("P_ND", e.getMessage());
        }
    }

    private boolean inDeal(int seat) {
        Hand h = Game.getHand(seat);
        // While the deck still has cards, every active seat counts as in the deal, even with an
        // empty hand. Afterwards a seat counts only while it holds cards.
        return h != null && h.active && (h.size() > 0 || Game.deck.size() > 0);
    }

    /** The next seat after seat that is still in the deal. */
    protected int nextSeat(int seat) {
        for (int i = 1; i <= 4; i++) {
            // Walks round the table: (seat-1+i)%4+1 goes from 4 to 1. The seat itself comes last
            // (i = 4), so it is returned when it is the only seat left. 0 means no seat is in the
            // deal.
            int s = (seat - 1 + i) % 4 + 1;
            if (inDeal(s)) return s;
        }
        return 0;
    }

    private void startTurn(int first) {
        // Ends the game before any new turn when at most one seat holds cards. Otherwise the given
        // seat attacks, or the next one in the deal when it is out.
        if (checkGameOver()) return;
        synchronized (lock) {
            attacker = inDeal(first) ? first : nextSeat(first);
            defender = nextSeat(attacker);
            // Both intro flags are set again for every new turn.
            needsAttackIntro = true;
            needsDefendIntro = true;
        }
        attack(null);
    }

    /** The deck is empty and at most one seat holds cards: that seat loses. */
    private boolean checkGameOver() {
        int left = 0, loser = 0;
        for (int s = 1; s <= 4; s++)
            if (inDeal(s)) {
                left++;
                loser = s;
            }
        // Returns the existing state while more than one seat plays or the game already ended, so
        // the end is handled only once.
        if (left > 1 || gameOver) return gameOver;
        gameOver = true;
        move = NONE;
        turn = 0;
        Game.gameStage = 0;
        refresh();
        // With nobody left the game ends without a loser, and 0 is passed to dealEnded; otherwise
        // the last seat with cards is reported.
        String text = left == 0 ? StringRes.get(72) : Game.getHand(loser).name + " " + StringRes.get(71);
        Game.showText(text, 1);
        final int lost = left == 0 ? 0 : loser;
        Game.ui(new Runnable() {
            public void run() {
                ((MainActivity) getContext()).dealEnded(Player.this, lost);
            }
        });
        return true;
    }

    // ---- the rules ----

    private int attackCount() {
        int n = 0;
        // Counts the attack cards in slots 0, 2, 4, 6, 8 and 10.
        for (int i = 0; i < 12; i += 2)
            if (Game.table.get(i) != null) n++;
        return n;
    }

    private int unbeaten() {
        int n = 0;
        // An attack card is unbeaten while the odd slot after it is empty.
        for (int i = 0; i < 12; i += 2)
            if (Game.table.get(i) != null && Game.table.get(i + 1) == null) n++;
        return n;
    }

    private boolean rankOnTable(Card c) {
        // Looks at attack and defence cards alike, since an added card may match either.
        for (int i = 0; i < 12; i++)
            if (Game.table.get(i) != null && Card.rank(Game.table.get(i).value) == Card.rank(c.value)) return true;
        return false;
    }

    /** Transfer is allowed: transfer variant, from the second turn, nothing beaten yet, and the next seat holds enough cards. */
    protected boolean canTransfer() {
        // The table's size equals attackCount only when no defence card has been played. The
        // receiving seat must hold more cards than are on the table: with 2 attack cards it needs
        // at least 3.
        if (Game.gameType != 1 || Game.rounds < 1 || attackCount() == 0 || attackCount() != Game.table.size()) return false;
        int next = nextSeat(defender);
        return next > 0 && next != defender && Game.getHand(next).size() > attackCount();
    }

    /** The slot where c goes for this kind of move by seat, or -1 when the rules refuse it. */
    private int target(int kind, int seat, Card c, int slot) {
        Hand h = Game.getHand(seat);
        // A card not in the seat's hand is always refused, which also covers stale taps.
        if (c == null || h == null || h.indexOf(c) < 0) return -1;
        Hand dh = Game.getHand(defender);
        switch (kind) {
            case ATTACK:
            case ADD:
                if (seat != attacker) return -1;
                // The first attack card always goes to slot 0. Later ones must match a rank on the
                // table, up to six attack cards. An attack may not leave more unbeaten cards than
                // the defender holds, and adding after a take is limited by attacksLeft. The card
                // goes to the next free even slot: with 2 attack cards, slot 4.
                if (Game.table.size() == 0) return 0;
                if (!rankOnTable(c) || attackCount() >= 6) return -1;
                if (kind == ATTACK ? unbeaten() >= dh.size() : attacksLeft <= 0) return -1;
                return 2 * attackCount();
            case DEFEND:
                if (seat != defender) return -1;
                // Without a given slot, only the highest unbeaten attack card is tried: the scan
                // stops at it and returns its defence slot or -1.
                if (slot < 0) {
                    for (int i = 10; i >= 0; i -= 2)
                        if (Game.table.get(i) != null && Game.table.get(i + 1) == null)
                            return Game.beats(c.value, Game.table.get(i).value) ? i + 1 : -1;
                    return -1;
                }
                // fall through: a slot given
            case SLOT:
                if (seat != defender) return -1;
                // In SLOT mode with no slot given, Game.findSlot chooses one. A given slot must be
                // odd, still empty, and its attack card must be beaten by c.
                if (slot < 0) return Game.findSlot(c);
                Card a = Game.table.get(slot - 1);
                return slot % 2 == 1 && a != null && Game.table.get(slot) == null && Game.beats(c.value, a.value) ? slot : -1;
            case PARRY:
                // A transfer needs a card of the rank in slot 0. It goes to the given slot or to
                // the next free attack slot.
                if (seat != defender || !canTransfer() || Card.rank(c.value) != Card.rank(Game.table.get(0).value)) return -1;
                return slot >= 0 ? slot : 2 * attackCount();
        }
        return -1;
    }

    /** Plays c from seat's hand onto the table when the rules allow it, with its animation. */
    protected boolean playCard(int seat, Card c, int slot) {
        int t;
        synchronized (lock) {
            // The slot is chosen and the card moved from the hand to the table in one locked step.
            // The move is then cleared, so a second tap or call cannot play against the same
            // waited move.
            t = gameOver ? -1 : target(move, seat, c, slot);
            if (t < 0) {
                // A refused human card lets the person tap again.
                if (seat == human) tapBusy = false;
                return false;
            }
            Game.getHand(seat).remove(c);
            Game.table.put(t, c);
            move = NONE;
        }
        // Cards from the human's seat slide face up without a flip; the others flip over from
        // their back. Defence cards, in the odd slots, lie turned by 10 degrees.
        moveCard(c, slotX(t), slotY(t), position(seat) == 0 ? 0 : -180, t % 2 == 1 ? 10 : 0, true, Game.animSpeed, 0);
        // The hand is rearranged only after the card has landed, so the row does not close up
        // under it.
        pause(Game.animSpeed);
        Game.getHand(seat).arrange(Game.getHand(seat).arrangeMode);
        refresh();
        return true;
    }

    private void expect(int seat, int kind) {
        synchronized (lock) {
            // Sets who may move and how. tapBusy is cleared only when another thread calls this,
            // so the thread started by a tap keeps taps blocked.
            turn = seat;
            move = kind;
            if (Thread.currentThread() != tapThread) tapBusy = false;
        }
        refresh();
    }

    /**
     * The card is not used here: the attacker is set to wait for an attack card.
     */
    protected boolean attack(Card card) {
        if (gameOver) return false;
        expect(attacker, ATTACK);
        return true;
    }

    protected boolean defend(Card card) {
        if (gameOver) return false;
        expect(defender, DEFEND);
        return true;
    }

    protected boolean addCards(Card card) {
        if (gameOver) return false;
        expect(attacker, ADD);
        return true;
    }

    /** The slot for a transfer card, or -1 when no transfer is allowed now. */
    protected int parry(Card card) {
        // A transfer is offered only when canTransfer holds. The answer is the slot the card would
        // fill: with 2 attack cards, slot 4.
        if (gameOver || !canTransfer()) return -1;
        expect(defender, PARRY);
        return 2 * attackCount();
    }

    protected boolean addToTable(Card card, int index) {
        if (gameOver) return false;
        expect(defender, SLOT);
        return true;
    }

    /** After a transfer the defender attacks and the next seat defends. */
    protected void afterParry() {
        synchronized (lock) {
            // The old defender now attacks the cards already on the table, and the next seat in
            // the deal defends them.
            attacker = defender;
            defender = nextSeat(defender);
            needsDefendIntro = true;
        }
        defend(null);
    }

    /** The attacker adds no more: with every attack card beaten the turn ends. */
    public void pass() {
        // Refused while any attack card is unbeaten. The seat that ends the turn is the current
        // attacker.
        if (gameOver || unbeaten() > 0) return;
        endTurn(attacker);
    }

    /** The defender takes; the attacker may first add up to attacksLeft cards. */
    public void take() {
        if (gameOver) return;
        synchronized (lock) {
            move = NONE;
            // The attacker may add at most enough cards to reach six attack cards, and no more
            // than the defender can still cover. Example: 2 attack cards, 1 of them unbeaten, a
            // defender holding 3: min(6-2, 3-1) = 2.
            attacksLeft = Math.min(6 - attackCount(), Game.getHand(defender).size() - unbeaten());
        }
        // With nothing to add, or an empty attacker's hand, the defender takes the table at once.
        if (attacksLeft > 0 && Game.getHand(attacker).size() > 0) addCards(null);
        else endDefense();
    }

    public void endAddCards() {
        endDefense();
    }

    /** Every attack card is beaten: the table is discarded and the defender attacks next. */
    public void endTurn(int seat) {
        // Captures the seats before the turn ends, since later steps change attacker and defender.
        final int a = seat, d = defender;
        if (!endOfTurn()) return;
        synchronized (lock) {
            if (gameOver) return;
            for (int i = 0; i < 12; i++) {
                Card c = Game.table.get(i);
                // Beaten cards slide off the right edge of the screen face down, and the table is
                // emptied. rounds grows, which allows transfers from the second turn on.
                if (c != null) moveCard(c, Game.screenWidth + Game.cardWidth, Game.screenHeight / 2, 0, 0, false, Game.animSpeed, 0);
            }
            Game.table.clear();
            Game.rounds++;
        }
        pause(Game.animSpeed);
        refill(a, d);
        // The defender attacks next, or the next seat in the deal once his hand is empty.
        startTurn(Game.getHand(d).size() > 0 ? d : nextSeat(d));
    }

    /** The defender takes the table; the seat after him attacks next. */
    public void endDefense() {
        final int a = attacker, d = defender;
        if (!endOfTurn()) return;
        Hand h = Game.getHand(d);
        synchronized (lock) {
            if (gameOver) return;
            for (int i = 0; i < 12; i++) {
                Card c = Game.table.get(i);
                if (c != null) {
                    // Every table card joins the defender's hand and slides to it, face up only
                    // when that seat is this device's.
                    h.add(c);
                    moveCard(c, h.x, h.y, 0, 0, d == human, Game.animSpeed, 0);
                }
            }
            Game.table.clear();
            Game.rounds++;
        }
        pause(Game.animSpeed);
        h.arrange(h.arrangeMode);
        refill(a, d);
        // The defender who took is skipped: the seat after him attacks.
        startTurn(nextSeat(d));
    }

    private boolean endOfTurn() {
        synchronized (lock) {
            // Only one caller may end a turn: the first sets move to -1, and later callers get
            // false until refill sets NONE again.
            if (gameOver || move == -1) return false;
            move = -1;
            turn = 0;
        }
        refresh();
        // Waits moveDelay after hiding the buttons, before the table is cleared.
        pause(Game.moveDelay);
        return true;
    }

    /** Everybody draws up to 6, the attacker first and the defender last. */
    private void refill(int a, int d) {
        for (int i = 0; i < 4; i++) {
            // Draws round the table from the attacker, skipping the defender, who draws last.
            // Example with attacker 3 and defender 4: seats 3, 1, 2, then 4.
            int s = (a - 1 + i) % 4 + 1;
            if (s != d) draw(s);
        }
        draw(d);
        for (int s = 1; s <= 4; s++)
            if (Game.getHand(s).active) Game.getHand(s).arrange(Game.getHand(s).arrangeMode);
        pause(Game.animSpeed);
        // Ends the -1 state set by endOfTurn; the turn that follows sets its own move.
        move = NONE;
    }

    private void draw(int seat) {
        Hand h = Game.getHand(seat);
        // Draws one card per pass, each under the lock, until the hand holds 6, the deck is empty
        // or the game ends.
        while (h.active && h.size() < 6 && Game.deck.size() > 0) {
            int before = h.size();
            synchronized (lock) {
                if (gameOver) return;
                dealCardTo(seat);
            }
            // Stops when no card arrived, so a refused deal cannot loop forever.
            if (h.size() == before) break;
            pause(Game.animSpeed / 3);
        }
    }

    // ---- the person at this device ----

    /** A tap on a card of the person's hand plays it as the table's state allows. */
    public void onCardTap(final Card c) {
        // Reads move once, so every check below uses the same value even if another thread changes
        // it.
        final int m = move;
        if (gameOver || turn != human || human < 1 || m == NONE || tapBusy || Game.getHand(human).indexOf(c) < 0) return;
        final int kind;
        // A defending tap becomes a transfer when the card allows one, and a slot move when
        // Game.isEndgame holds. Otherwise the tap keeps the waited move's kind.
        if (m == DEFEND && target(PARRY, human, c, -1) >= 0) kind = PARRY;
        else if (m == DEFEND && Game.isEndgame()) kind = SLOT;
        else kind = m;
        // A card the rules refuse is ignored without blocking later taps.
        if (target(kind, human, c, -1) < 0) return;
        tapBusy = true;
        // The move runs on its own thread because the move methods sleep during animations and
        // must not block the UI thread.
        tapThread = new Thread() {
            public void run() {
                switch (kind) {
                    case ATTACK: attack(c); break;
                    case DEFEND: defend(c); break;
                    case ADD: addCards(c); break;
                    case PARRY: parry(c); break;
                    case SLOT: addToTable(c, -1); break;
                }
            }
        };
        tapThread.start();
    }

    @Override
    public void onClick(View v, int id) {
        try {
            switch (id) {
                case TAKE:
                    // Take and pass run off the UI thread because the turn's end sleeps while
                    // cards move.
                    new Thread() { public void run() { take(); } }.start();
                    break;
                case PASS:
                    // The waited move is read at tap time. While adding after a take, pass ends
                    // the adding and the defender takes; otherwise it ends a fully beaten turn.
                    final boolean adding = move == ADD;
                    new Thread() { public void run() { if (adding) endAddCards(); else pass(); } }.start();
                    break;
                case MENU:
                    // MENU and ABOUT share menuPanel, and SETTINGS and chat share chatPanel, so a
                    // second panel of the same field does not open while the first is kept there.
                    if (menuPanel == null) (menuPanel = new GameMenuView()).slide(true);
                    break;
                case ABOUT:
                    if (menuPanel == null) (menuPanel = new MainMenuPanel()).slide(true);
                    break;
                case SETTINGS:
                    if (chatPanel == null) (chatPanel = new SettingsView()).slide(true);
                    break;
                case STATS:
                    if (galleryPanel == null) (galleryPanel = new StatsView(Game.connectionMode != 0)).slide(true);
                    break;
                case R.drawable.but_chat:
                    if (chatPanel == null) (chatPanel = new ChatPanel()).slide(true);
                    break;
            }
        } catch (Throwable e) {
            Game.logError("P_B", e.getMessage());
        }
    }

    /** false closes the game menu. */
    public void setActive(boolean active) {
        if (!active && menuPanel != null) menuPanel.slide(false);
    }

    /** The settings panel saved new settings. */
    public void onSettingsChanged(int players) {
        Hand h = Game.getHand(human);
        if (h != null) {
            h.name = Game.playerName;
            seatView(human).name = Game.playerName;
        }
        refresh();
    }

    /** The panels open on the table, top first (a closed promo stays in panel, off the screen). */
    public SlidePanel openPanel() {
        // Checks the newest kinds of panel first. A panel counts only while it is a child of this
        // table and its left edge is still on the screen.
        for (SlidePanel p : new SlidePanel[]{stripPanel, squarePanel, panel, galleryPanel, menuPanel, chatPanel})
            if (p != null && p.getParent() == this && p.getX() < Game.screenWidth) return p;
        return null;
    }

    public void stopReaders() {
    }

    /** The table has no sounds. */
    protected void playSound(int id) {
    }

    // ---- the seats' views ----

    /** A seat's name and photo, and the note on its last move. */
    public static class SeatView extends View {
        /**
         * The note is drawn in yellow under the photo and cleared by note after two seconds.
         */
        String name = "", note = "";
        private Bitmap photo = null;
        /**
         * Degrees the photo is turned about its own centre when drawn.
         */
        private int angle = 0;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect bounds = new Rect();

        public SeatView(Context context) {
            super(context);
        }

        public String getName() {
            return name;
        }

        public void setPhoto(Bitmap b, int angle) {
            photo = b;
            this.angle = angle;
            invalidate();
        }

        /** Shows a short text under the name for two seconds. */
        public void note(final String text) {
            Game.ui(new Runnable() {
                public void run() {
                    note = text;
                    invalidate();
                    postDelayed(new Runnable() {
                        public void run() {
                            // Clears only its own text, so a newer note keeps its full two
                            // seconds.
                            if (note.equals(text)) note = "";
                            invalidate();
                        }
                    }, 2000);
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The photo, or a plain circle without one, is a square of 0.6 times the view's height
            // at the top left. The name sits to its right and the note along the bottom.
            float s = getHeight() * 0.6f;
            if (photo != null) {
                canvas.save();
                canvas.rotate(angle, s / 2, s / 2);
                bounds.set(0, 0, (int) s, (int) s);
                canvas.drawBitmap(photo, null, bounds, null);
                canvas.restore();
            } else {
                paint.setColor(0xFF3A6EA5);
                canvas.drawCircle(s / 2, s / 2, s / 2, paint);
            }
            paint.setColor(0xFFF0D8AA);
            paint.setTextSize(Game.textSize);
            paint.setFakeBoldText(true);
            canvas.drawText(name, s + Game.margin, s * 0.7f, paint);
            paint.setFakeBoldText(false);
            paint.setColor(0xFFFFFF80);
            canvas.drawText(note, 0, getHeight() - Game.margin / 2, paint);
        }
    }

    /** A fan of card backs, one per card of a seat's hand. */
    public static class CardFan extends View {
        private final Hand hand;
        private Bitmap image = null;
        /**
         * Once an image is set, even null, it replaces the shared card back.
         */
        private boolean custom = false;
        private int angle = 0;
        private final RectF bounds = new RectF();

        public CardFan(Context context, Hand hand) {
            super(context);
            this.hand = hand;
        }

        /** A null image shows nothing (the person's own hand). */
        public void setImage(Bitmap b, int angle) {
            image = b;
            custom = true;
            this.angle = angle;
            invalidate();
        }

        public void setAngle(int angle) {
            this.angle = angle;
            invalidate();
        }

        public void reset() {
            setRotation(0);
            // Sets the turning point back to the centre together with rotation 0, so later turns
            // spin the fan about its middle.
            setPivotX(getWidth() / 2f);
            setPivotY(getHeight() / 2f);
            angle = 0;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws one back per card in the linked hand, so the fan follows the hand without
            // being told. Width is height/1.45; backs overlap by the smaller of half a card and
            // the width spread evenly. Example: height 145 gives w 100, and 6 cards in a 250-wide
            // view give step min(50, 150/5) = 30.
            Bitmap b = custom ? image : Game.cardFaceDown;
            int n = hand.size();
            if (b == null || n == 0) return;
            float h = getHeight(), w = h / 1.45f;
            float step = n > 1 ? Math.min(w / 2, (getWidth() - w) / (n - 1)) : 0;
            for (int i = 0; i < n; i++) {
                bounds.set(i * step, 0, i * step + w, h);
                canvas.save();
                // Each back is turned about its own centre, not the fan's.
                canvas.rotate(angle, bounds.centerX(), bounds.centerY());
                canvas.drawBitmap(b, null, bounds, null);
                canvas.restore();
            }
        }
    }
}
