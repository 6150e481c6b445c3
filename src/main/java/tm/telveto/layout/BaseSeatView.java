/*
 * Plays a seat across devices over Bluetooth or TCP sockets: each move is played on a worker
 * thread, sent to the other devices and followed by the next step of the bout, while reader
 * threads replay moves that arrive. The hosting device reads every client socket and passes each
 * move on to the other clients; other devices read only the host. moveDone holds an incoming move
 * until the last local one has finished. running, set by each reader and cleared by stopReaders or
 * a failed send, ends the reader loops and gates resetRound and clearTable.
 */
package tm.telveto.layout;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.Socket;

import telveto.ads.Card;
import telveto.ads.Game;
import telveto.ads.Hand;
import telveto.ads.MainActivity;
import telveto.ads.Player;
import telveto.ads.R;
import tm.telveto.widget.StringRes;
import tm.telveto.widget.ButtonView;
import tm.telveto.ai.SimpleAi;

/**
 * Each move override acts only when Player's method of the same name accepts the move, returning
 * true or, for parry, an index of 0 or more. The card is then played on a new thread, so the
 * override returns before the card lies on the table or has been sent.
 */
public class BaseSeatView extends Player {

    /**
     * One flag for all readers of this view: every reader sets it as it starts, and stopReaders or
     * the first failed send clears it. That ends every reader loop at its next check and makes
     * resetRound and clearTable do nothing.
     */
    private boolean running = false;

    // Set when this device may take the next move that arrives from another device: also when a
    // move's card is refused or its send goes unconfirmed
    protected volatile boolean moveDone = false;
    /**
     * Set by HostReader when a "foto" message of size 5 arrives; client replies of that kind set
     * Game.client1PhotoConfirmed and its siblings instead.
     */
    protected boolean photoConfirmed = false;
    protected ButtonView chatButton = null;

    /**
     * Started only on a device that reads from the host; stays null on the hosting device.
     */
    private Thread hostReaderThread = null;

    /**
     * On the hosting device there is one reader per client socket that was non-null when the view
     * was built.
     */
    private Thread client1ReaderThread = null;
    private Thread client2ReaderThread = null;
    private Thread client3ReaderThread = null;


    public BaseSeatView(Context parent) {
        super(parent);
    }

    BaseSeatView(Context parent, int gameKind, int serverOrClient) {
        super(parent, gameKind, serverOrClient);
        try {
            // Which readers start depends on which Game socket fields are non-null at this moment;
            // a socket set later gets no reader from this view.
            photoConfirmed = false;
            chatButton = new ButtonView(parent, R.drawable.but_chat);
            addView(chatButton);
            // The hosting player reads from every connected client, everybody else reads from the host
            if (Game.connectionMode != 2 && human <= 1) {
                if (Game.client1Socket != null) {
                    client1ReaderThread = new Client1Reader();
                    client1ReaderThread.start();
                }
                if (Game.client2Socket != null) {
                    client2ReaderThread = new Client2Reader();
                    client2ReaderThread.start();
                }
                if (Game.client3Socket != null) {
                    client3ReaderThread = new Client3Reader();
                    client3ReaderThread.start();
                }
            } else {
                hostReaderThread = new HostReader();
                hostReaderThread.start();
            }
        } catch (Throwable t) {
            Game.logError("Go_", t.getMessage());
        }
    }

    @Override
    public void stopReaders() {
        try {
            // running is cleared first, so each reader loop stops at its next check even when the
            // interrupt reaches it outside a sleep.
            running = false;
            if (hostReaderThread != null) {
                hostReaderThread.interrupt();
                // Each field is cleared after its thread is interrupted, so a second call does
                // nothing more.
                hostReaderThread = null;
            }
            if (client1ReaderThread != null) {
                client1ReaderThread.interrupt();
                client1ReaderThread = null;
            }
            if (client2ReaderThread != null) {
                client2ReaderThread.interrupt();
                client2ReaderThread = null;
            }
            if (client3ReaderThread != null) {
                client3ReaderThread.interrupt();
                client3ReaderThread = null;
            }
        } catch (Throwable t) {
            Game.logError("Go_C", t.getMessage());
        }
    }

    @Override
    protected boolean attack(final Card c) {
        // true tells the caller that the card was accepted and handed to a worker thread, not that
        // it has been played or sent.
        boolean r = false;
        try {
            if (super.attack(c)) {
                final Hand hand = Game.getHand(attacker);
                if (hand == null) {
                    Game.logError("Go_M2", "hand" + attacker + "_null");
                } else if (hand.size() == 0) {
                    super.pass();
                } else if (c == null) {
                    moveDone = true;
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // playCard is given slot -1 here; if it returns false nothing is
                                // sent, and only the final moveDone runs.
                                if (playCard(attacker, c, -1)) {
                                    // Only a move by this device's seat, human, is broadcast, and
                                    // every socket must confirm within 20 s; moves replayed by a
                                    // reader or made for another seat are applied without sending.
                                    // Example: seat 2 leading value 22 sends "move_2_22_".
                                    if (human != attacker || sendToAll("move_" + attacker + "_" + c.value + "_", true)) {
                                        // A seat number below 1 is only logged, and play does not
                                        // move on to the defender.
                                        if (attacker < 1) {
                                            Game.logWarning("Go_M4", "f_" + turn + "_M_" + attacker + "_A_" + defender);
                                        } else {
                                            moveDone = true;
                                            // defend with no card hands the bout to the defender
                                            // without playing anything.
                                            defend(null);
                                        }
                                    }
                                }
                                moveDone = true;
                            } catch (Throwable t) {
                                Game.logError("Go_M3", t.getMessage());
                            }
                        }
                    }.start();
                    r = true;
                }
            }
        } catch (Throwable t) {
            Game.logError("Go_M", t.getMessage());
        }
        return r;
    }

    @Override
    protected boolean defend(final Card c) {
        boolean r = false;
        try {
            // Same flow as attack for the defender's answer; a missing hand is logged and r stays
            // false.
            if (super.defend(c)) {
                final Hand hand = Game.getHand(defender);
                if (hand == null) {
                    Game.logError("Go_An2", "hand" + attacker + "_null");
                } else if (c == null) {
                    moveDone = true;
                } else {
                    // The answer is played on its own thread, and defend returns true before it
                    // lands.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                if (playCard(defender, c, -1)) {
                                    // Example: defender 3 beating with value 14 sends
                                    // "answ_3_14_"; a failed or unconfirmed send stops here, and
                                    // only the final moveDone runs.
                                    if (human != defender || sendToAll("answ_" + defender + "_" + c.value + "_", true)) {
                                        if (defender < 1) {
                                            Game.logWarning("Go_An4", "f_" + turn + "_M_" + attacker + "_A_" + defender);
                                        } else {
                                            // The table size is read after playCard returned, so
                                            // this answer is already among the cards counted.
                                            int tableCount = Game.table.size();
                                            if (hand.size() == 0 || tableCount >= 12) {
                                                endTurn(attacker);
                                            } else {
                                                // Four beaten pairs where all attacks share one rank and all answers another end the bout
                                                if (tableCount == 8) {
                                                    Card c0 = Game.table.get(0),
                                                            c1 = Game.table.get(1),
                                                            c2 = Game.table.get(2),
                                                            c3 = Game.table.get(3),
                                                            c4 = Game.table.get(4),
                                                            c5 = Game.table.get(5),
                                                            c6 = Game.table.get(6),
                                                            c7 = Game.table.get(7);
                                                    // All eight slots must hold cards; with any gap the
                                                    // rank test is skipped and the attacker moves next.
                                                    if (c0 != null && c1 != null && c2 != null && c3 != null && c4 != null && c5 != null && c6 != null && c7 != null) {
                                                        int r0 = SimpleAi.rank(c0.value), r1 = SimpleAi.rank(c1.value);
                                                        // Example: attack cards of rank 3 in slots 0, 2, 4
                                                        // and 6, each answered by rank 7, end the bout; one
                                                        // answer of another rank lets play go on.
                                                        if (r0 == SimpleAi.rank(c2.value) &&
                                                                r0 == SimpleAi.rank(c4.value) &&
                                                                r0 == SimpleAi.rank(c6.value) &&
                                                                r1 == SimpleAi.rank(c3.value) &&
                                                                r1 == SimpleAi.rank(c5.value) &&
                                                                r1 == SimpleAi.rank(c7.value)) {
                                                            endTurn(attacker);
                                                            return;
                                                        }
                                                    }
                                                }
                                                // Otherwise the attacker moves next, with no card
                                                // played yet.
                                                moveDone = true;
                                                attack(null);
                                            }
                                        }
                                    }
                                }
                                moveDone = true;
                            } catch (Throwable t) {
                                Game.logError("Go_An3", t.getMessage());
                            }
                        }
                    }.start();
                    r = true;
                }
            }
        } catch (Throwable t) {
            Game.logError("Go_An", t.getMessage());
        }
        return r;
    }

    @Override
    protected boolean addCards(final Card c) {
        boolean r = false;
        try {
            // Extra cards from the attacker, counted down in attacksLeft; Player.addCards must
            // accept the card first.
            if (super.addCards(c)) {
                final Hand hand = Game.getHand(attacker);
                if (hand == null) {
                    Game.logError("Go_Ad2", "hand" + attacker + "_null");
                } else if (hand.size() == 0) {
                    super.endAddCards();
                } else if (c == null) {
                    moveDone = true;
                } else {
                    // Played on its own thread, as in attack.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                if (playCard(attacker, c, -1)) {
                                    // Example: seat 1 adding value 5 sends "addd_1_5_".
                                    if (human != attacker || sendToAll("addd_" + attacker + "_" + c.value + "_", true)) {
                                        if (attacker < 1) {
                                            Game.logWarning("Go_Ad4", "f_" + turn + "_M_" + attacker + "_A_" + defender);
                                        } else {
                                            // attacksLeft drops once per card that was played and,
                                            // for this device's seat, confirmed; reaching 0 calls
                                            // endDefense, otherwise addCards runs again with no
                                            // card.
                                            if ((--attacksLeft) <= 0) {
                                                endDefense();
                                            } else {
                                                moveDone = true;
                                                addCards(null);
                                            }
                                        }
                                    }
                                }
                                moveDone = true;
                            } catch (Throwable t) {
                                Game.logError("Go_Ad3", t.getMessage());
                            }
                        }
                    }.start();
                    r = true;
                }
            }
        } catch (Throwable t) {
            Game.logError("Go_Ad", t.getMessage());
        }
        return r;
    }

    @Override
    protected int parry(final Card c) {
        int r = -1;
        try {
            // A null card is only logged; r stays -1, so the readers are released below.
            if (c == null) {
                Game.logError("Go_P2", "c_0");
            } else {
                // Player.parry returns the index that is then given to playCard, or a negative
                // value when it refuses the card.
                final int index = super.parry(c);
                if (index >= 0) {
                    // The transfer card is played on its own thread with that index.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                if (playCard(defender, c, index)) {
                                    // Example: defender 2 transferring with value 30 sends
                                    // "pere_2_30_"; afterParry then runs the next step.
                                    if (human != defender || sendToAll("pere_" + defender + "_" + c.value + "_", true)) {
                                        moveDone = true;
                                        afterParry();
                                    }
                                }
                                moveDone = true;
                            } catch (Throwable t) {
                                Game.logError("Go_P3", t.getMessage());
                            }
                        }
                    }.start();
                    r = index;
                }
            }
            // No worker thread runs for a refused or null card, so moveDone is set here instead.
            if (r < 0) moveDone = true;
        } catch (Throwable t) {
            Game.logError("Go_P", t.getMessage());
        }
        return r;
    }

    @Override
    protected boolean addToTable(final Card c, int cardOnTable) {
        boolean r = false;
        try {
            // The defender places c at slot cardOnTable; Player.addToTable must accept it, and a
            // null card then does nothing here.
            if (super.addToTable(c, cardOnTable)) {
                final Hand hand = Game.getHand(defender);
                if (hand == null) {
                    Game.logError("Go_Ap2", "hand" + defender + "_null");
                } else if (c != null) {
                    if (cardOnTable < 0) {
                        // A negative slot is looked up with Game.findSlot; if that is negative
                        // too, nothing is played and r stays false.
                        cardOnTable = Game.findSlot(c);
                    }
                    if (cardOnTable >= 0) {
                        // A final copy, because the anonymous thread cannot capture the reassigned
                        // parameter.
                        final int slot = cardOnTable;
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    if (playCard(defender, c, slot)) {
                                        // The slot goes out as a fourth field: defender 4 placing
                                        // value 17 at slot 3 sends "aper_4_17_3_"; receiving
                                        // readers reject slots outside 1..7.
                                        if (human != defender || sendToAll("aper_" + defender + "_" + c.value + "_" + slot + "_", true)) {
                                            if (defender < 1) {
                                                Game.logWarning("Go_Ap5", "f_" + turn + "_M_" + attacker + "_A_" + defender);
                                            } else {
                                                // An attack card without an answer is still open
                                                for (int c = 0; c < 8 && (Game.table.get(c) != null); c += 2) {
                                                    if (Game.table.get(c + 1) == null) {
                                                        moveDone = true;
                                                        addToTable(null, -1);
                                                        return;
                                                    }
                                                }
                                                // With every scanned attack answered, the same end
                                                // checks as in defend follow: an empty hand or 12
                                                // cards first, then the four-pair rank test.
                                                int tableCount = Game.table.size();
                                                if (hand.size() == 0 || tableCount >= 12) {
                                                    endTurn(attacker);
                                                } else {
                                                    if (tableCount == 8) {
                                                        Card c0 = Game.table.get(0),
                                                                c1 = Game.table.get(1),
                                                                c2 = Game.table.get(2),
                                                                c3 = Game.table.get(3),
                                                                c4 = Game.table.get(4),
                                                                c5 = Game.table.get(5),
                                                                c6 = Game.table.get(6),
                                                                c7 = Game.table.get(7);
                                                        // Attacks of one rank answered throughout by another
                                                        // end the bout here too.
                                                        if (c0 != null && c1 != null && c2 != null && c3 != null && c4 != null && c5 != null && c6 != null && c7 != null) {
                                                            int r0 = SimpleAi.rank(c0.value), r1 = SimpleAi.rank(c1.value);
                                                            if (r0 == SimpleAi.rank(c2.value) &&
                                                                    r0 == SimpleAi.rank(c4.value) &&
                                                                    r0 == SimpleAi.rank(c6.value) &&
                                                                    r1 == SimpleAi.rank(c3.value) &&
                                                                    r1 == SimpleAi.rank(c5.value) &&
                                                                    r1 == SimpleAi.rank(c7.value)) {
                                                                endTurn(attacker);
                                                                return;
                                                            }
                                                        }
                                                    }
                                                    // Nothing ended the bout, so the attacker moves next
                                                    // with no card played.
                                                    moveDone = true;
                                                    attack(null);
                                                }
                                            }
                                        }
                                    }
                                    moveDone = true;
                                } catch (Throwable t) {
                                    Game.logError("Go_Ap3", t.getMessage());
                                }
                            }
                        }.start();
                        r = true;
                    }
                }
            }
        } catch (Throwable t) {
            Game.logError("Go_Ap", t.getMessage());
        }
        return r;
    }

    @Override
    public void pass() {
        try {
            // "1_1" fills the player and card places so that the receiving readers' checks (player
            // 1..4, card 0..37) pass; the local pass runs only after every device has confirmed.
            if (sendToAll("nmov_1_1_", true)) {
                super.pass();
            }
        } catch (Throwable t) {
            Game.logError("Go_Nm", t.getMessage());
        }
    }

    @Override
    public void endAddCards() {
        try {
            // Same as pass with the tag "nadd": a failed or unconfirmed send leaves the local game
            // unchanged.
            if (sendToAll("nadd_1_1_", true)) {
                super.endAddCards();
            }
        } catch (Throwable t) {
            Game.logError("Go_Na", t.getMessage());
        }
    }

    @Override
    public void take() {
        try {
            // Same pattern with the tag "take".
            if (sendToAll("take_1_1_", true)) {
                super.take();
            }
        } catch (Throwable t) {
            Game.logError("Go_L", t.getMessage());
        }
    }


    /**
     * Ends the round on this device when a connection is lost, a "fish" message arrives or "aper"
     * data are bad; it does nothing once running is false.
     */
    private void resetRound() {
        try {
            if (running) {
                gameOver = true;
                roundOver = true;
                Game.gameStage = 0;
                turn = 0;
                attacker = 0;
                Game.table.clear();
                Game.postEvent(46, 1);
                // In mode 2 seat 1 only restarts when autoRestart is set; in the other modes seat
                // 1 first sends "fish_" to every device without waiting, so their readers reset as
                // well, and then does the same.
                if (Game.connectionMode == 2) {
                    if (human == 1) {
                        if (Game.settings.autoRestart) {
                            Game.postEvent(47, 1);
                        }
                    }
                } else if (human == 1) {
                    sendToAll("fish_", false);
                    if (Game.settings.autoRestart) {
                        Game.postEvent(47, 1);
                    }
                }
            }
        } catch (Throwable t) {
            Game.logError("Go_F", t.getMessage());
        }
    }

    /**
     * Like resetRound and called for a "stol" message, but it sends nothing and posts no restart;
     * in mode 2 it plays sound 14.
     */
    private void clearTable() {
        try {
            if (running) {
                gameOver = true;
                roundOver = true;
                Game.gameStage = 0;
                turn = 0;
                attacker = 0;
                Game.table.clear();
                Game.postEvent(46, 1);
                if (Game.connectionMode == 2) {
                    playSound(14);
                }
            }
        } catch (Throwable t) {
            Game.logError("Go_S", t.getMessage());
        }
    }

    /**
     * params hold sender, target and text, as in "2_0_hello"; a missing field or a number that
     * does not parse throws into the catch, which logs it.
     */
    private void showMessage(String[] params) {
        try {
            String s = "";
            int sender = Integer.parseInt(params[0]);
            // A sender or target outside 0..4 is ignored.
            if (sender >= 0 && sender <= 4) {
                int target = Integer.parseInt(params[1]);
                if (target >= 0 && target <= 4) {

                    boolean yes = false;
                    // Sender 0 shows only when the target is 0; a sender 1..4 shows when the
                    // target is this device's seat or 0.
                    if (sender == 0) {
                        yes = target == 0;
                    } else {
                        if (human == target) {
                            yes = true;
                        } else if (target == 0) {
                            yes = true;
                        }
                    }
                    if (yes) {
                        if (sender == 0) {
                            // Readers call this on their own threads, so the toast is posted to
                            // the main looper, where Android expects toasts to be shown.
                            new Handler(Game.gameView.getContext().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(Game.gameView.getContext(), StringRes.get(64), Toast.LENGTH_LONG).show();
                                        Toast.makeText(Game.gameView.getContext(), StringRes.get(64), Toast.LENGTH_LONG).show();
                                    } catch (Throwable t) {
                                        ;
                                    }
                                }
                            });
                        } else {
                            // Names come from Game.gameView's seat views, not from this view's own
                            // seat fields.
                            switch (sender) {
                                case 1:
                                    s = Game.gameView.seat1.getName();
                                    break;
                                case 2:
                                    s = Game.gameView.seat2.getName();
                                    break;
                                case 3:
                                    s = Game.gameView.seat3.getName();
                                    break;
                                case 4:
                                    s = Game.gameView.seat4.getName();
                                    break;
                            }
                            // A seat with an empty name shows nothing. With "2_0_hello" the toast
                            // reads seat 2's name, a blank line and hello; any text after a
                            // further underscore was cut off by the split.
                            if (s.length() > 0) {
                                final String m = (s + ":\r\n\r\n" + params[2]);
                                new Handler(Game.gameView.getContext().getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Toast.makeText(Game.gameView.getContext(), m, Toast.LENGTH_LONG).show();
                                        } catch (Throwable t) {
                                            ;
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            Game.logError("Go_Mc", t.getMessage());
        }
    }

    // data[5] holds the sender's player digit, the image starts at offset 7
    private void showPhoto(final byte[] data, final int size) {
        // Decoding and setPhoto run on the main thread. size is the length the reader kept, so
        // bytes 7 to size - 1 form the picture, and a null bitmap shows nothing.
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap b = BitmapFactory.decodeByteArray(data, 7, size - 7);
                    if (b != null) {
                        // The angle follows the sender's place after this device's seat: the next
                        // seat gets 270, the one after that 0 and the one before 90. Example: on
                        // seat 3 a '1' is two seats on, so seat1 gets 0. A digit for this device's
                        // own seat matches no case.
                        switch (human) {
                            case 1:
                                switch (data[5]) {
                                    case '2':
                                        seat2.setPhoto(b, 270);
                                        break;
                                    case '3':
                                        seat3.setPhoto(b, 0);
                                        break;
                                    case '4':
                                        seat4.setPhoto(b, 90);
                                        break;
                                }
                                break;
                            case 2:
                                switch (data[5]) {
                                    case '1':
                                        seat1.setPhoto(b, 90);
                                        break;
                                    case '3':
                                        seat3.setPhoto(b, 270);
                                        break;
                                    case '4':
                                        seat4.setPhoto(b, 0);
                                        break;
                                }
                                break;
                            case 3:
                                switch (data[5]) {
                                    case '1':
                                        seat1.setPhoto(b, 0);
                                        break;
                                    case '2':
                                        seat2.setPhoto(b, 90);
                                        break;
                                    case '4':
                                        seat4.setPhoto(b, 270);
                                        break;
                                }
                                break;
                            case 4:
                                switch (data[5]) {
                                    case '1':
                                        seat1.setPhoto(b, 270);
                                        break;
                                    case '2':
                                        seat2.setPhoto(b, 0);
                                        break;
                                    case '3':
                                        seat3.setPhoto(b, 90);
                                        break;
                                }
                                break;
                        }
                    }
                } catch (Throwable t) {
                    ;
                }
            }
        });
    }

    /**
     * Fewer than eight fields are only logged; a ninth field is optional.
     */
    public void startGame(final String[] a) {
        if (a.length < 8) {
            Game.log("Go_Mp", "arr");
        } else {
            // Posted to the main thread because it builds and shows a new seat view; the reader
            // that called this ends its loop right after.
            new Handler(getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int seat = Integer.parseInt(a[0]);
                        if (seat >= 1 && seat <= 4) {
                            BaseSeatView d = null;
                            // a[5] to a[8] go to the new seat view, each followed by "_"; with
                            // only eight fields the last part is empty, giving a[5]_a[6]_a[7]__.
                            String s = a[5] + "_" + a[6] + "_" + a[7] + "_" + ((a.length >= 9) ? a[8] : "") + "_";
                            switch (seat) {
                                case 1:
                                    d = new Seat1View(getContext(), Game.connectionMode, s);
                                    break;
                                case 2:
                                    d = new Seat2View(getContext(), Game.connectionMode, s);
                                    break;
                                case 3:
                                    d = new Seat3View(getContext(), Game.connectionMode, s);
                                    break;
                                case 4:
                                    d = new Seat4View(getContext(), Game.connectionMode, s);
                                    break;
                            }
                            ((MainActivity) getContext()).showScreen(d, a[1] + "_" + a[2] + "_" + a[3] + "_" + a[4] + "_");
                        } else {
                            // a[0] outside 1..4 builds nothing and is only logged.
                            Game.logError("Go_Mp2", "ind_" + seat);
                        }
                    } catch (Throwable t) {
                        Game.logError("Go_Mp", t.getMessage());
                    }
                }
            });
        }
    }

    // Messages end with "<X>"; when waiting, polls up to 20 s for a "conf" reply
    public boolean sendTo(String data, boolean waitNext, Object dst) {
        // true unless a write fails, the socket type is unknown or a wait runs out; with waitNext
        // false it is true as soon as the bytes are flushed.
        boolean r = true;
        // A null socket sends nothing and counts as success, so sendToAll can try every socket
        // field whether it is set or not.
        if (dst != null) {
            try {
                if (waitNext) {
                    // Cleared before writing, so only a "conf" that arrives after this message
                    // ends the wait; any reader of this view sets it, whichever socket the reply
                    // came on.
                    confirmed = false;
                }
                OutputStream os;
                if (dst instanceof BluetoothSocket) {
                    // Bluetooth and TCP sockets are written the same way once their output streams
                    // are fetched; any other object gives false.
                    os = ((BluetoothSocket) dst).getOutputStream();
                } else if (dst instanceof Socket) {
                    os = ((Socket) dst).getOutputStream();
                } else {
                    return false;
                }
                // Example: "conf_" goes out as "conf_<X>".
                byte[] bs = (data + "<X>").getBytes();
                os.write(bs, 0, bs.length);
                os.flush();
                if (waitNext) {
                    int k = 0;
                    // 100 polls of 200 ms give the 20 s limit; the result is whatever confirmed
                    // holds at the end.
                    while (!confirmed && k < 100) {
                        try {
                            Thread.sleep(200);
                        } catch (Throwable t) {
                            ;
                        }
                        k++;
                    }
                    r = confirmed;
                }
            } catch (Throwable t) {
                r = false;
                // Only the first failure clears running and posts event 28; later failures find
                // running false and post nothing.
                if (running) {
                    running = false;
                    Game.postEvent(28, 1);
                }
            }
        }
        return r;
    }

    /**
     * Sends to every socket field that applies and reports true only when every non-null one
     * succeeded.
     */
    public boolean sendToAll(String data, boolean waitNext) {
        boolean r = false;
        try {
            if (Game.connectionMode == 2) {
                // Mode 2 talks only to the server socket.
                r = sendTo(data, waitNext, Game.serverSocket);
            } else {
                // Every socket is tried even after a failure, one after another, so with waiting
                // the total can reach four times 20 s.
                r = sendTo(data, waitNext, Game.hostSocket);
                if (!sendTo(data, waitNext, Game.client1Socket))
                    r = false;
                if (!sendTo(data, waitNext, Game.client2Socket))
                    r = false;
                if (!sendTo(data, waitNext, Game.client3Socket))
                    r = false;
            }
        } catch (Throwable t) {
            r = false;
            // A throw outside sendTo is handled like a failed send.
            if (running) {
                running = false;
                Game.postEvent(28, 1);
            }
        }

        return r;
    }

    /**
     * Reads the host's socket on any device that is not hosting, until the connection drops, a
     * "play" message starts a new game, bad "aper" data arrive or running is cleared.
     */
    private class HostReader extends Thread {

        @Override
        public void run() {
            try {
                Object socket0 = null;
                // Before reading, the reader writes "foto_<X>" straight to the socket it will
                // read; the connection mode picks that socket and its type.
                byte[] bs = "foto_<X>".getBytes();
                if (Game.connectionMode == 1) {
                    socket0 = Game.hostSocket;
                    ((BluetoothSocket) socket0).getOutputStream().write(bs, 0, bs.length);
                    ((BluetoothSocket) socket0).getOutputStream().flush();
                } else if (Game.connectionMode == 2) {
                    // In mode 2 the host is reached through Game.serverSocket, a TCP Socket.
                    socket0 = Game.serverSocket;
                    ((Socket) socket0).getOutputStream().write(bs, 0, bs.length);
                    ((Socket) socket0).getOutputStream().flush();
                } else if (Game.connectionMode == 3) {
                    socket0 = Game.hostSocket;
                    ((Socket) socket0).getOutputStream().write(bs, 0, bs.length);
                    ((Socket) socket0).getOutputStream().flush();
                }

                // Set only after that first write, so a failed write ends the thread in the outer
                // catch with running unchanged.
                running = true;

                // A failed send on any thread, or stopReaders, clears running and so ends this
                // loop.
                while (running) {
                    // Cleared each time so that a read that throws leaves null, which counts as a
                    // lost connection.
                    bs = null;
                    try {
                        bs = Game.readMessage(socket0);
                    } catch (Throwable t) {
                        ;
                    }
                    // size is the message length less 4; anything under 3, a failed or null read
                    // included, counts as a lost connection.
                    int size = bs == null ? 0 : bs.length - 4;
                    if (size < 3) {
                        // The socket is closed and its Game field cleared; resetRound then runs
                        // while running is still true, and the loop ends.
                        if (Game.connectionMode == 1) {
                            ((BluetoothSocket) Game.hostSocket).close();
                            Game.hostSocket = null;
                        } else if (Game.connectionMode == 2) {
                            ((Socket) Game.serverSocket).close();
                            Game.serverSocket = null;
                        } else if (Game.connectionMode == 3) {
                            ((Socket) Game.hostSocket).close();
                            Game.hostSocket = null;
                        }
                        resetRound();
                        break;
                    } else if (size == 5) {
                        // Ends any sendTo wait on this device, whichever thread is waiting.
                        if (bs[0] == 'c' && bs[1] == 'o' && bs[2] == 'n' && bs[3] == 'f') {
                            confirmed = true;
                        } else if (bs[0] == 'f' && bs[1] == 'o' && bs[2] == 't' && bs[3] == 'o') {
                            photoConfirmed = true;
                        } else if (bs[0] == 'f' && bs[1] == 'i' && bs[2] == 's' && bs[3] == 'h') {
                            resetRound();
                        } else if (bs[0] == 's' && bs[1] == 't' && bs[2] == 'o' && bs[3] == 'l') {
                            clearTable();
                        }
                    } else if (size > 5) {
                        // A photo is acknowledged with "foto_" to every device and then drawn.
                        if (bs[0] == 'f' && bs[1] == 'o' && bs[2] == 't' && bs[3] == 'o') {
                            sendToAll("foto_", false);
                            showPhoto(bs, size);
                        } else if (bs[0] == 'c' && bs[1] == 'h' && bs[2] == 'a' && bs[3] == 't') {
                            // Chat is confirmed at once; the text after the five-byte header is
                            // split into sender, target and text.
                            sendToAll("conf_", false);
                            showMessage(new String(bs, 5, size - 5).split("_"));
                        } else if (bs[0] == 'p' && bs[1] == 'l' && bs[2] == 'a' && bs[3] == 'y') {
                            // The host is told "over_", a new seat view is built, and this reader
                            // stops.
                            sendToAll("over_", false);
                            startGame(new String(bs, 5, size - 5).split("_"));
                            break;
                        } else {
                            // Anything else is a move such as "move_2_22_": tag, player, card and,
                            // for "aper", a slot. Java's split drops the empty part after the last
                            // "_", so that example gives three fields.
                            String s = new String(bs, 0, size);
                            String[] param = s.split("_");
                            if (param.length >= 3) {
                                int pl = Integer.parseInt(param[1]);
                                if (pl >= 1 && pl <= 4) {
                                    int cardNo = Integer.parseInt(param[2]);
                                    // A player outside 1..4 or a card outside 0..37 is dropped
                                    // without a reply; a field that is not a number throws to the
                                    // outer catch and ends this reader.
                                    if (cardNo >= 0 && cardNo <= 37) {

                                        // The sender is confirmed before the move is applied, so
                                        // its sendTo wait ends while this device may still be
                                        // busy.
                                        sendToAll("conf_", false);
                                        // Waits in 100 ms steps until the last local move has
                                        // finished, then clears moveDone for this one; the move
                                        // method called next sets it again when done.
                                        while (!moveDone) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (Throwable t) {
                                                ;
                                            }
                                        }
                                        moveDone = false;

                                        // Card moves go through this class's overrides; since
                                        // human is not the moving seat, they are played here
                                        // without being sent again.
                                        if ("move".compareTo(param[0]) == 0) {
                                            attack(Game.getCard(pl, cardNo));
                                        } else if ("answ".compareTo(param[0]) == 0) {
                                            defend(Game.getCard(pl, cardNo));
                                        } else if ("addd".compareTo(param[0]) == 0) {
                                            addCards(Game.getCard(pl, cardNo));
                                        } else if ("nmov".compareTo(param[0]) == 0) {
                                            // Player's pass is called directly, skipping this
                                            // class's override, so the move is not sent back out.
                                            BaseSeatView.super.pass();
                                        } else if ("nadd".compareTo(param[0]) == 0) {
                                            BaseSeatView.super.endAddCards();
                                        } else if ("take".compareTo(param[0]) == 0) {
                                            BaseSeatView.super.take();
                                        } else if ("pere".compareTo(param[0]) == 0) {
                                            parry(Game.getCard(pl, cardNo));
                                        } else if ("aper".compareTo(param[0]) == 0) {
                                            // Bad "aper" data (an unknown card, no slot field or a
                                            // slot outside 1..7) reset the round and end this
                                            // reader.
                                            Card c = Game.getCard(pl, cardNo);
                                            if (c == null) {
                                                resetRound();
                                                Game.logError("Go_R2", "ap_c_" + cardNo);
                                                break;
                                            }
                                            if (param.length < 4) {
                                                resetRound();
                                                Game.logError("Go_R3", "ap_ar_" + param.length);
                                                break;
                                            }
                                            // A slot that does not parse throws to the outer catch
                                            // and ends this reader without resetRound.
                                            int slot = Integer.parseInt(param[3]);
                                            if (slot < 1 || slot > 7) {
                                                resetRound();
                                                Game.logError("Go_R4", "ap_in_" + slot);
                                                break;
                                            }
                                            addToTable(c, slot);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                // Any other throw ends this reader without resetRound.
                ;
            }
        }
    }

    /**
     * Reads client 1 on the hosting device and passes what it receives on to clients 2 and 3, so
     * every client sees each move and chat line.
     */
    private class Client1Reader extends Thread {

        @Override
        public void run() {
            try {
                // Modes 1 and 3 both use client1Socket; the constructor starts no client reader in
                // mode 2.
                Object socket = null;
                if (Game.connectionMode == 1)
                    socket = Game.client1Socket;
                else if (Game.connectionMode == 3)
                    socket = Game.client1Socket;

                running = true;

                // A failed send anywhere clears running and ends this loop as well.
                while (running) {
                    byte[] bs = null;
                    try {
                        bs = Game.readMessage(socket);
                    } catch (Throwable t) {
                        ;
                    }
                    int size = bs == null ? 0 : bs.length - 4;
                    // Only client1Socket is closed and cleared; resetRound ends the round, and the
                    // other client readers carry on.
                    if (size < 3) {
                        if (Game.connectionMode == 1) {
                            ((BluetoothSocket) Game.client1Socket).close();
                            Game.client1Socket = null;
                        } else if (Game.connectionMode == 3) {
                            ((Socket) Game.client1Socket).close();
                            Game.client1Socket = null;
                        }
                        resetRound();
                        break;
                    } else if (size == 5) {
                        // A size-5 "foto" marks Game.client1PhotoConfirmed; "over", which
                        // HostReader sends on receiving "play", ends this reader.
                        if (bs[0] == 'c' && bs[1] == 'o' && bs[2] == 'n' && bs[3] == 'f') {
                            confirmed = true;
                        } else if (bs[0] == 'f' && bs[1] == 'o' && bs[2] == 't' && bs[3] == 'o') {
                            Game.client1PhotoConfirmed = true;
                        } else if (bs[0] == 'f' && bs[1] == 'i' && bs[2] == 's' && bs[3] == 'h') {
                            resetRound();
                        } else if (bs[0] == 's' && bs[1] == 't' && bs[2] == 'o' && bs[3] == 'l') {
                            clearTable();
                        } else if (bs[0] == 'o' && bs[1] == 'v' && bs[2] == 'e' && bs[3] == 'r') {
                            break;
                        }
                    } else if (size > 5) {
                        // A photo from client 1 is acknowledged with "foto_" to every device, then
                        // drawn.
                        if (bs[0] == 'f' && bs[1] == 'o' && bs[2] == 't' && bs[3] == 'o') {
                            sendToAll("foto_", false);
                            showPhoto(bs, size);
                        } else if (bs[0] == 'c' && bs[1] == 'h' && bs[2] == 'a' && bs[3] == 't') {
                            // Chat from client 1 is confirmed to it alone, then sent on to clients
                            // 2 and 3, each send waiting up to 20 s, before it is shown here.
                            sendTo("conf_", false, socket);
                            String s = new String(bs, 5, size - 5);
                            sendTo("chat_" + s, true, Game.client2Socket);
                            sendTo("chat_" + s, true, Game.client3Socket);
                            showMessage(new String(bs, 5, size - 5).split("_"));
                        } else if (bs[0] == 'p' && bs[1] == 'l' && bs[2] == 'a' && bs[3] == 'y') {
                            // Unlike HostReader, this sends no "over_" before the new game starts.
                            startGame(new String(bs, 5, size - 5).split("_"));
                            break;
                        } else {
                            // Move lines are parsed as in HostReader; s keeps the whole line so it
                            // can be relayed unchanged.
                            String s = new String(bs, 0, size);
                            String[] param = s.split("_");
                            if (param.length >= 3) {
                                int pl = Integer.parseInt(param[1]);
                                if (pl >= 1 && pl <= 4) {
                                    int cardNo = Integer.parseInt(param[2]);
                                    if (cardNo >= 0 && cardNo <= 37) {

                                        // The move is confirmed only to client 1, then waits for
                                        // moveDone as in HostReader.
                                        sendTo("conf_", false, socket);
                                        while (!moveDone) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (Throwable t) {
                                                ;
                                            }
                                        }
                                        moveDone = false;
                                        // Pass the move on to the other clients
                                        sendTo(s, true, Game.client2Socket);
                                        sendTo(s, true, Game.client3Socket);

                                        // Both relays have finished or timed out before the move
                                        // is applied on this device.
                                        if ("move".compareTo(param[0]) == 0) {
                                            attack(Game.getCard(pl, cardNo));
                                        } else if ("answ".compareTo(param[0]) == 0) {
                                            defend(Game.getCard(pl, cardNo));
                                        } else if ("addd".compareTo(param[0]) == 0) {
                                            addCards(Game.getCard(pl, cardNo));
                                        } else if ("nmov".compareTo(param[0]) == 0) {
                                            BaseSeatView.super.pass();
                                        } else if ("nadd".compareTo(param[0]) == 0) {
                                            BaseSeatView.super.endAddCards();
                                        } else if ("take".compareTo(param[0]) == 0) {
                                            BaseSeatView.super.take();
                                        } else if ("pere".compareTo(param[0]) == 0) {
                                            parry(Game.getCard(pl, cardNo));
                                        } else if ("aper".compareTo(param[0]) == 0) {
                                            // Same checks as HostReader: bad "aper" data reset the
                                            // round and end this reader.
                                            Card c = Game.getCard(pl, cardNo);
                                            if (c == null) {
                                                resetRound();
                                                Game.logError("Go_R2", "ap_c_" + cardNo);
                                                break;
                                            }
                                            if (param.length < 4) {
                                                resetRound();
                                                Game.logError("Go_R3", "ap_ar_" + param.length);
                                                break;
                                            }
                                            int slot = Integer.parseInt(param[3]);
                                            if (slot < 1 || slot > 7) {
                                                resetRound();
                                                Game.logError("Go_R4", "ap_in_" + slot);
                                                break;
                                            }
                                            addToTable(c, slot);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                ;
            }
        }
    }

    /**
     * Same loop as Client1Reader for client 2: it closes client2Socket, sets
     * Game.client2PhotoConfirmed and relays to clients 1 and 3.
     */
    private class Client2Reader extends Thread {

        @Override
        public void run() {
            try {
                Object socket = null;
                if (Game.connectionMode == 1)
                    socket = Game.client2Socket;
                else if (Game.connectionMode == 3)
                    socket = Game.client2Socket;

                running = true;

                while (running) {
                    byte[] bs = null;
                    try {
                        bs = Game.readMessage(socket);
                    } catch (Throwable t) {
                        ;
                    }
                    int size = bs == null ? 0 : bs.length - 4;
                    // A lost client 2 closes and clears only its own socket before the round is
                    // reset.
                    if (size < 3) {
                        if (Game.connectionMode == 1) {
                            ((BluetoothSocket) Game.client2Socket).close();
                            Game.client2Socket = null;
                        } else if (Game.connectionMode == 3) {
                            ((Socket) Game.client2Socket).close();
                            Game.client2Socket = null;
                        }
                        resetRound();
                        break;
                    } else if (size == 5) {
                        if (bs[0] == 'c' && bs[1] == 'o' && bs[2] == 'n' && bs[3] == 'f') {
                            confirmed = true;
                        } else if (bs[0] == 'f' && bs[1] == 'o' && bs[2] == 't' && bs[3] == 'o') {
                            Game.client2PhotoConfirmed = true;
                        } else if (bs[0] == 'f' && bs[1] == 'i' && bs[2] == 's' && bs[3] == 'h') {
                            resetRound();
                        } else if (bs[0] == 's' && bs[1] == 't' && bs[2] == 'o' && bs[3] == 'l') {
                            clearTable();
                        } else if (bs[0] == 'o' && bs[1] == 'v' && bs[2] == 'e' && bs[3] == 'r') {
                            // An "over" reply ends this reader.
                            break;
                        }
                    } else if (size > 5) {
                        if (bs[0] == 'f' && bs[1] == 'o' && bs[2] == 't' && bs[3] == 'o') {
                            sendToAll("foto_", false);
                            showPhoto(bs, size);
                        } else if (bs[0] == 'c' && bs[1] == 'h' && bs[2] == 'a' && bs[3] == 't') {
                            // Chat from client 2 is confirmed to it, then sent on to clients 1 and
                            // 3 before it is shown.
                            sendTo("conf_", false, Game.client2Socket);
                            String s = new String(bs, 5, size - 5);
                            sendTo("chat_" + s, true, Game.client1Socket);
                            sendTo("chat_" + s, true, Game.client3Socket);
                            showMessage(new String(bs, 5, size - 5).split("_"));
                        } else if (bs[0] == 'p' && bs[1] == 'l' && bs[2] == 'a' && bs[3] == 'y') {
                            startGame(new String(bs, 5, size - 5).split("_"));
                            break;
                        } else {
                            // The raw line s is kept for the relay to clients 1 and 3.
                            String s = new String(bs, 0, size);
                            String[] param = s.split("_");
                            if (param.length >= 3) {
                                int pl = Integer.parseInt(param[1]);
                                if (pl >= 1 && pl <= 4) {
                                    int cardNo = Integer.parseInt(param[2]);
                                    if (cardNo >= 0 && cardNo <= 37) {

                                        // Confirmed to client 2 alone before waiting for moveDone;
                                        // the move then goes to clients 1 and 3, and only then is
                                        // it applied here.
                                        sendTo("conf_", false, Game.client2Socket);
                                        while (!moveDone) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (Throwable t) {
                                                ;
                                            }
                                        }
                                        moveDone = false;
                                        // Pass the move on to the other clients
                                        sendTo(s, true, Game.client1Socket);
                                        sendTo(s, true, Game.client3Socket);

                                        // Applied after both relays returned, confirmed or timed
                                        // out.
                                        if ("move".compareTo(param[0]) == 0) {
                                            attack(Game.getCard(pl, cardNo));
                                        } else if ("answ".compareTo(param[0]) == 0) {
                                            defend(Game.getCard(pl, cardNo));
                                        } else if ("addd".compareTo(param[0]) == 0) {
                                            addCards(Game.getCard(pl, cardNo));
                                        } else if ("nmov".compareTo(param[0]) == 0) {
                                            BaseSeatView.super.pass();
                                        } else if ("nadd".compareTo(param[0]) == 0) {
                                            BaseSeatView.super.endAddCards();
                                        } else if ("take".compareTo(param[0]) == 0) {
                                            BaseSeatView.super.take();
                                        } else if ("pere".compareTo(param[0]) == 0) {
                                            parry(Game.getCard(pl, cardNo));
                                        } else if ("aper".compareTo(param[0]) == 0) {
                                            // Bad "aper" data end this reader after resetRound, as
                                            // in the other readers.
                                            Card c = Game.getCard(pl, cardNo);
                                            if (c == null) {
                                                resetRound();
                                                Game.logError("Go_R2", "ap_c_" + cardNo);
                                                break;
                                            }
                                            if (param.length < 4) {
                                                resetRound();
                                                Game.logError("Go_R3", "ap_ar_" + param.length);
                                                break;
                                            }
                                            int slot = Integer.parseInt(param[3]);
                                            if (slot < 1 || slot > 7) {
                                                resetRound();
                                                Game.logError("Go_R4", "ap_in_" + slot);
                                                break;
                                            }
                                            addToTable(c, slot);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                ;
            }
        }
    }

    /**
     * Same loop as Client1Reader for client 3: its own socket and photo flag, with relays to
     * clients 1 and 2.
     */
    private class Client3Reader extends Thread {

        @Override
        public void run() {
            try {
                Object socket = null;
                if (Game.connectionMode == 1)
                    socket = Game.client3Socket;
                else if (Game.connectionMode == 3)
                    socket = Game.client3Socket;

                running = true;

                while (running) {
                    byte[] bs = null;
                    try {
                        bs = Game.readMessage(socket);
                    } catch (Throwable t) {
                        ;
                    }
                    int size = bs == null ? 0 : bs.length - 4;
                    // Only client3Socket is closed and cleared here.
                    if (size < 3) {
                        if (Game.connectionMode == 1) {
                            ((BluetoothSocket) Game.client3Socket).close();
                            Game.client3Socket = null;
                        } else if (Game.connectionMode == 3) {
                            ((Socket) Game.client3Socket).close();
                            Game.client3Socket = null;
                        }
                        resetRound();
                        break;
                    } else if (size == 5) {
                        if (bs[0] == 'c' && bs[1] == 'o' && bs[2] == 'n' && bs[3] == 'f') {
                            confirmed = true;
                        } else if (bs[0] == 'f' && bs[1] == 'o' && bs[2] == 't' && bs[3] == 'o') {
                            Game.client3PhotoConfirmed = true;
                        } else if (bs[0] == 'f' && bs[1] == 'i' && bs[2] == 's' && bs[3] == 'h') {
                            resetRound();
                        } else if (bs[0] == 's' && bs[1] == 't' && bs[2] == 'o' && bs[3] == 'l') {
                            clearTable();
                        } else if (bs[0] == 'o' && bs[1] == 'v' && bs[2] == 'e' && bs[3] == 'r') {
                            break;
                        }
                    } else if (size > 5) {
                        if (bs[0] == 'f' && bs[1] == 'o' && bs[2] == 't' && bs[3] == 'o') {
                            sendToAll("foto_", false);
                            showPhoto(bs, size);
                        } else if (bs[0] == 'c' && bs[1] == 'h' && bs[2] == 'a' && bs[3] == 't') {
                            // Chat from client 3 goes on to clients 1 and 2, each send waiting up
                            // to 20 s.
                            sendTo("conf_", false, Game.client3Socket);
                            String s = new String(bs, 5, size - 5);
                            sendTo("chat_" + s, true, Game.client1Socket);
                            sendTo("chat_" + s, true, Game.client2Socket);
                            showMessage(new String(bs, 5, size - 5).split("_"));
                        } else if (bs[0] == 'p' && bs[1] == 'l' && bs[2] == 'a' && bs[3] == 'y') {
                            // The new game starts, and this reader stops without sending "over_".
                            startGame(new String(bs, 5, size - 5).split("_"));
                            break;
                        } else {
                            // The raw line s is kept for the relay to clients 1 and 2.
                            String s = new String(bs, 0, size);
                            String[] param = s.split("_");
                            if (param.length >= 3) {
                                int pl = Integer.parseInt(param[1]);
                                if (pl >= 1 && pl <= 4) {
                                    int cardNo = Integer.parseInt(param[2]);
                                    if (cardNo >= 0 && cardNo <= 37) {

                                        // Confirmed to client 3 alone; after moveDone the move is
                                        // relayed to clients 1 and 2 and then applied.
                                        sendTo("conf_", false, Game.client3Socket);
                                        while (!moveDone) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (Throwable t) {
                                                ;
                                            }
                                        }
                                        moveDone = false;
                                        // Pass the move on to the other clients
                                        sendTo(s, true, Game.client1Socket);
                                        sendTo(s, true, Game.client2Socket);

                                        // Applied only after both relays returned.
                                        if ("move".compareTo(param[0]) == 0) {
                                            attack(Game.getCard(pl, cardNo));
                                        } else if ("answ".compareTo(param[0]) == 0) {
                                            defend(Game.getCard(pl, cardNo));
                                        } else if ("addd".compareTo(param[0]) == 0) {
                                            addCards(Game.getCard(pl, cardNo));
                                        } else if ("nmov".compareTo(param[0]) == 0) {
                                            BaseSeatView.super.pass();
                                        } else if ("nadd".compareTo(param[0]) == 0) {
                                            BaseSeatView.super.endAddCards();
                                        } else if ("take".compareTo(param[0]) == 0) {
                                            BaseSeatView.super.take();
                                        } else if ("pere".compareTo(param[0]) == 0) {
                                            parry(Game.getCard(pl, cardNo));
                                        } else if ("aper".compareTo(param[0]) == 0) {
                                            // Same "aper" checks as the other readers.
                                            Card c = Game.getCard(pl, cardNo);
                                            if (c == null) {
                                                resetRound();
                                                Game.logError("Go_R2", "ap_c_" + cardNo);
                                                break;
                                            }
                                            if (param.length < 4) {
                                                resetRound();
                                                Game.logError("Go_R3", "ap_ar_" + param.length);
                                                break;
                                            }
                                            int slot = Integer.parseInt(param[3]);
                                            if (slot < 1 || slot > 7) {
                                                resetRound();
                                                Game.logError("Go_R4", "ap_in_" + slot);
                                                break;
                                            }
                                            addToTable(c, slot);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                // As in the other readers, an uncaught throw, such as a field that does not parse,
                // ends this reader quietly.
                ;
            }
        }
    }
}
