package tm.telveto.go;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.Socket;

import tm.telveto.AppState;
import tm.telveto.Card;
import tm.telveto.Game;
import tm.telveto.Hand;
import tm.telveto.MainActivity;
import tm.telveto.R;
import tm.telveto.controls.Strings;
import tm.telveto.controls.tmButOpts;
import tm.telveto.ga.CardRank;

public class GameO extends Game {

    private boolean running = false;

    private Thread hostReaderThread = null;

    private Thread client1ReaderThread = null;
    private Thread client2ReaderThread = null;
    private Thread client3ReaderThread = null;


    public GameO(Context parent) {
        super(parent);
    }

    GameO(Context parent, int gameKind, int serverOrClient) {
        super(parent, gameKind, serverOrClient);
        try {
            photoConfirmed = false;
            chatButton = new tmButOpts(parent, R.drawable.but_chat);
            addView(chatButton);
            // The hosting player reads from every connected client, everybody else reads from the host
            if (AppState.connectionMode != 2 && localPlayer <= 1) {
                if (AppState.client1Socket != null) {
                    client1ReaderThread = new Client1Reader();
                    client1ReaderThread.start();
                }
                if (AppState.client2Socket != null) {
                    client2ReaderThread = new Client2Reader();
                    client2ReaderThread.start();
                }
                if (AppState.client3Socket != null) {
                    client3ReaderThread = new Client3Reader();
                    client3ReaderThread.start();
                }
            } else {
                hostReaderThread = new HostReader();
                hostReaderThread.start();
            }
        } catch (Throwable t) {
            AppState.logError("Go_", t.getMessage());
        }
    }

    @Override
    public void stopReaders() {
        try {
            running = false;
            if (hostReaderThread != null) {
                hostReaderThread.interrupt();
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
            AppState.logError("Go_C", t.getMessage());
        }
    }

    @Override
    protected boolean tryMove(final Card c) {
        boolean r = false;
        try {
            if (super.tryMove(c)) {
                final Hand hand = AppState.getHand(attacker);
                if (hand == null) {
                    AppState.logError("Go_M2", "hand" + attacker + "_null");
                } else if (hand.count() == 0) {
                    super.noMove();
                } else if (c == null) {
                    moveDone = true;
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                if (playCard(attacker, c, -1)) {
                                    if (localPlayer != attacker || sendToAll("move_" + attacker + "_" + c.number + "_", true)) {
                                        if (attacker < 1) {
                                            AppState.logWarning("Go_M4", "f_" + stage + "_M_" + attacker + "_A_" + defender);
                                        } else {
                                            moveDone = true;
                                            tryAnswer(null);
                                        }
                                    }
                                }
                            } catch (Throwable t) {
                                AppState.logError("Go_M3", t.getMessage());
                            }
                        }
                    }.start();
                    r = true;
                }
            }
        } catch (Throwable t) {
            AppState.logError("Go_M", t.getMessage());
        }
        return r;
    }

    @Override
    protected boolean tryAnswer(final Card c) {
        boolean r = false;
        try {
            if (super.tryAnswer(c)) {
                final Hand hand = AppState.getHand(defender);
                if (hand == null) {
                    AppState.logError("Go_An2", "hand" + attacker + "_null");
                } else if (c == null) {
                    moveDone = true;
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                if (playCard(defender, c, -1)) {
                                    if (localPlayer != defender || sendToAll("answ_" + defender + "_" + c.number + "_", true)) {
                                        if (defender < 1) {
                                            AppState.logWarning("Go_An4", "f_" + stage + "_M_" + attacker + "_A_" + defender);
                                        } else {
                                            int deckCount = AppState.table.count();
                                            if (hand.count() == 0 || deckCount >= 12) {
                                                endBout(attacker);
                                            } else {
                                                // Four beaten pairs where all attacks share one rank and all answers another end the bout
                                                if (deckCount == 8) {
                                                    Card c0 = AppState.table.get(0),
                                                            c1 = AppState.table.get(1),
                                                            c2 = AppState.table.get(2),
                                                            c3 = AppState.table.get(3),
                                                            c4 = AppState.table.get(4),
                                                            c5 = AppState.table.get(5),
                                                            c6 = AppState.table.get(6),
                                                            c7 = AppState.table.get(7);
                                                    if (c0 != null && c1 != null && c2 != null && c3 != null && c4 != null && c5 != null && c6 != null && c7 != null) {
                                                        int r0 = CardRank.of(c0.number), r1 = CardRank.of(c1.number);
                                                        if (r0 == CardRank.of(c2.number) &&
                                                                r0 == CardRank.of(c4.number) &&
                                                                r0 == CardRank.of(c6.number) &&
                                                                r1 == CardRank.of(c3.number) &&
                                                                r1 == CardRank.of(c5.number) &&
                                                                r1 == CardRank.of(c7.number)) {
                                                            endBout(attacker);
                                                            return;
                                                        }
                                                    }
                                                }
                                                moveDone = true;
                                                tryMove(null);
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable t) {
                                AppState.logError("Go_An3", t.getMessage());
                            }
                        }
                    }.start();
                    r = true;
                }
            }
        } catch (Throwable t) {
            AppState.logError("Go_An", t.getMessage());
        }
        return r;
    }

    @Override
    protected boolean tryAdd(final Card c) {
        boolean r = false;
        try {
            if (super.tryAdd(c)) {
                final Hand hand = AppState.getHand(attacker);
                if (hand == null) {
                    AppState.logError("Go_Ad2", "hand" + attacker + "_null");
                } else if (hand.count() == 0) {
                    super.noAdd();
                } else if (c == null) {
                    moveDone = true;
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                if (playCard(attacker, c, -1)) {
                                    if (localPlayer != attacker || sendToAll("addd_" + attacker + "_" + c.number + "_", true)) {
                                        if (attacker < 1) {
                                            AppState.logWarning("Go_Ad4", "f_" + stage + "_M_" + attacker + "_A_" + defender);
                                        } else {
                                            if ((--addsLeft) <= 0) {
                                                stopAdding();
                                            } else {
                                                moveDone = true;
                                                tryAdd(null);
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable t) {
                                AppState.logError("Go_Ad3", t.getMessage());
                            }
                        }
                    }.start();
                    r = true;
                }
            }
        } catch (Throwable t) {
            AppState.logError("Go_Ad", t.getMessage());
        }
        return r;
    }

    @Override
    protected int tryTransfer(final Card c) {
        int r = -1;
        try {
            if (c == null) {
                AppState.logError("Go_P2", "c_0");
            } else {
                final int index = super.tryTransfer(c);
                if (index >= 0) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                if (playCard(defender, c, index)) {
                                    if (localPlayer != defender || sendToAll("pere_" + defender + "_" + c.number + "_", true)) {
                                        moveDone = true;
                                        afterTransfer();
                                    }
                                }
                            } catch (Throwable t) {
                                AppState.logError("Go_P3", t.getMessage());
                            }
                        }
                    }.start();
                    r = index;
                }
            }
        } catch (Throwable t) {
            AppState.logError("Go_P", t.getMessage());
        }
        return r;
    }

    @Override
    protected boolean tryPlaceAt(final Card c, int cardOnTable) {
        boolean r = false;
        try {
            if (super.tryPlaceAt(c, cardOnTable)) {
                final Hand hand = AppState.getHand(defender);
                if (hand == null) {
                    AppState.logError("Go_Ap2", "hand" + defender + "_null");
                } else if (c != null) {
                    if (cardOnTable < 0) {
                        cardOnTable = AppState.findTableSlot(c);
                    }
                    if (cardOnTable >= 0) {
                        final int cnt = cardOnTable;
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    if (playCard(defender, c, cnt)) {
                                        if (localPlayer != defender || sendToAll("aper_" + defender + "_" + c.number + "_" + cnt + "_", true)) {
                                            if (defender < 1) {
                                                AppState.logWarning("Go_Ap5", "f_" + stage + "_M_" + attacker + "_A_" + defender);
                                            } else {
                                                // An attack card without an answer is still open
                                                for (int c = 0; c < 8 && (AppState.table.get(c) != null); c += 2) {
                                                    if (AppState.table.get(c + 1) == null) {
                                                        moveDone = true;
                                                        tryPlaceAt(null, -1);
                                                        return;
                                                    }
                                                }
                                                int deckCount = AppState.table.count();
                                                if (hand.count() == 0 || deckCount >= 12) {
                                                    endBout(attacker);
                                                } else {
                                                    if (deckCount == 8) {
                                                        Card c0 = AppState.table.get(0),
                                                                c1 = AppState.table.get(1),
                                                                c2 = AppState.table.get(2),
                                                                c3 = AppState.table.get(3),
                                                                c4 = AppState.table.get(4),
                                                                c5 = AppState.table.get(5),
                                                                c6 = AppState.table.get(6),
                                                                c7 = AppState.table.get(7);
                                                        if (c0 != null && c1 != null && c2 != null && c3 != null && c4 != null && c5 != null && c6 != null && c7 != null) {
                                                            int r0 = CardRank.of(c0.number), r1 = CardRank.of(c1.number);
                                                            if (r0 == CardRank.of(c2.number) &&
                                                                    r0 == CardRank.of(c4.number) &&
                                                                    r0 == CardRank.of(c6.number) &&
                                                                    r1 == CardRank.of(c3.number) &&
                                                                    r1 == CardRank.of(c5.number) &&
                                                                    r1 == CardRank.of(c7.number)) {
                                                                endBout(attacker);
                                                                return;
                                                            }
                                                        }
                                                    }
                                                    moveDone = true;
                                                    tryMove(null);
                                                }
                                            }
                                        }
                                    }
                                } catch (Throwable t) {
                                    AppState.logError("Go_Ap3", t.getMessage());
                                }
                            }
                        }.start();
                        r = true;
                    }
                }
            }
        } catch (Throwable t) {
            AppState.logError("Go_Ap", t.getMessage());
        }
        return r;
    }

    @Override
    public void noMove() {
        try {
            if (sendToAll("nmov_1_1_", true)) {
                super.noMove();
            }
        } catch (Throwable t) {
            AppState.logError("Go_Nm", t.getMessage());
        }
    }

    @Override
    public void noAdd() {
        try {
            if (sendToAll("nadd_1_1_", true)) {
                super.noAdd();
            }
        } catch (Throwable t) {
            AppState.logError("Go_Na", t.getMessage());
        }
    }

    @Override
    public void take() {
        try {
            if (sendToAll("take_1_1_", true)) {
                super.take();
            }
        } catch (Throwable t) {
            AppState.logError("Go_L", t.getMessage());
        }
    }


    private void resetRound() {
        try {
            if (running) {
                gameOver = true;
                roundOver = true;
                AppState.gameStage = 0;
                stage = 0;
                attacker = 0;
                AppState.table.clear();
                AppState.postEvent(46, 1);
                if (AppState.connectionMode == 2) {
                    if (localPlayer == 1) {
                        if (AppState.settings.autoRestart) {
                            AppState.postEvent(47, 1);
                        }
                    }
                } else if (localPlayer == 1) {
                    sendToAll("fish_", false);
                    if (AppState.settings.autoRestart) {
                        AppState.postEvent(47, 1);
                    }
                }
            }
        } catch (Throwable t) {
            AppState.logError("Go_F", t.getMessage());
        }
    }

    private void clearTable() {
        try {
            if (running) {
                gameOver = true;
                roundOver = true;
                AppState.gameStage = 0;
                stage = 0;
                attacker = 0;
                AppState.table.clear();
                AppState.postEvent(46, 1);
                if (AppState.connectionMode == 2) {
                    playSound(14);
                }
            }
        } catch (Throwable t) {
            AppState.logError("Go_S", t.getMessage());
        }
    }

    private void showMessage(String[] params) {
        try {
            String s = "";
            int e1 = Integer.parseInt(params[0]);
            if (e1 >= 0 && e1 <= 4) {
                int e2 = Integer.parseInt(params[1]);
                if (e2 >= 0 && e2 <= 4) {

                    boolean yes = false;
                    if (e1 == 0) {
                        yes = e2 == 0;
                    } else {
                        if (localPlayer == e2) {
                            yes = true;
                        } else if (e2 == 0) {
                            yes = true;
                        }
                    }
                    if (yes) {
                        if (e1 == 0) {
                            new Handler(AppState.currentGame.getContext().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(AppState.currentGame.getContext(), Strings.get(64), Toast.LENGTH_LONG).show();
                                        Toast.makeText(AppState.currentGame.getContext(), Strings.get(64), Toast.LENGTH_LONG).show();
                                    } catch (Throwable t) {
                                        ;
                                    }
                                }
                            });
                        } else {
                            switch (e1) {
                                case 1:
                                    s = AppState.currentGame.player1.getName();
                                    break;
                                case 2:
                                    s = AppState.currentGame.player2.getName();
                                    break;
                                case 3:
                                    s = AppState.currentGame.player3.getName();
                                    break;
                                case 4:
                                    s = AppState.currentGame.player4.getName();
                                    break;
                            }
                            if (s.length() > 0) {
                                final String m = (s + ":\r\n\r\n" + params[2]);
                                new Handler(AppState.currentGame.getContext().getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Toast.makeText(AppState.currentGame.getContext(), m, Toast.LENGTH_LONG).show();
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
            AppState.logError("Go_Mc", t.getMessage());
        }
    }

    // data[5] holds the sender's player digit, the image starts at offset 7
    private void showPhoto(final byte[] data, final int size) {
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap b = BitmapFactory.decodeByteArray(data, 7, size - 7);
                    if (b != null) {
                        switch (localPlayer) {
                            case 1:
                                switch (data[5]) {
                                    case '2':
                                        player2.setPhoto(b, 270);
                                        break;
                                    case '3':
                                        player3.setPhoto(b, 0);
                                        break;
                                    case '4':
                                        player4.setPhoto(b, 90);
                                        break;
                                }
                                break;
                            case 2:
                                switch (data[5]) {
                                    case '1':
                                        player1.setPhoto(b, 90);
                                        break;
                                    case '3':
                                        player3.setPhoto(b, 270);
                                        break;
                                    case '4':
                                        player4.setPhoto(b, 0);
                                        break;
                                }
                                break;
                            case 3:
                                switch (data[5]) {
                                    case '1':
                                        player1.setPhoto(b, 0);
                                        break;
                                    case '2':
                                        player2.setPhoto(b, 90);
                                        break;
                                    case '4':
                                        player4.setPhoto(b, 270);
                                        break;
                                }
                                break;
                            case 4:
                                switch (data[5]) {
                                    case '1':
                                        player1.setPhoto(b, 270);
                                        break;
                                    case '2':
                                        player2.setPhoto(b, 0);
                                        break;
                                    case '3':
                                        player3.setPhoto(b, 90);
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

    public void startGame(final String[] a) {
        if (a.length < 8) {
            AppState.logInfo("Go_Mp", "arr");
        } else {
            new Handler(getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int K = Integer.parseInt(a[0]);
                        if (K >= 1 && K <= 4) {
                            GameO d = null;
                            String s = a[5] + "_" + a[6] + "_" + a[7] + "_" + ((a.length >= 9) ? a[8] : "") + "_";
                            switch (K) {
                                case 1:
                                    d = new Game1(getContext(), AppState.connectionMode, s);
                                    break;
                                case 2:
                                    d = new Game2(getContext(), AppState.connectionMode, s);
                                    break;
                                case 3:
                                    d = new Game3(getContext(), AppState.connectionMode, s);
                                    break;
                                case 4:
                                    d = new Game4(getContext(), AppState.connectionMode, s);
                                    break;
                            }
                            ((MainActivity) getContext()).openGame(d, a[1] + "_" + a[2] + "_" + a[3] + "_" + a[4] + "_");
                        } else {
                            AppState.logError("Go_Mp2", "ind_" + K);
                        }
                    } catch (Throwable t) {
                        AppState.logError("Go_Mp", t.getMessage());
                    }
                }
            });
        }
    }

    // Messages end with "<X>"; when waiting, polls up to 20 s for a "conf" reply
    public boolean sendTo(String data, boolean waitNext, Object dst) {
        boolean r = true;
        if (dst != null) {
            try {
                if (waitNext) {
                    confirmed = false;
                }
                OutputStream os;
                if (dst instanceof BluetoothSocket) {
                    os = ((BluetoothSocket) dst).getOutputStream();
                } else if (dst instanceof Socket) {
                    os = ((Socket) dst).getOutputStream();
                } else {
                    return false;
                }
                byte[] bs = (data + "<X>").getBytes();
                os.write(bs, 0, bs.length);
                os.flush();
                if (waitNext) {
                    int k = 0;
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
                if (running) {
                    running = false;
                    AppState.postEvent(28, 1);
                }
            }
        }
        return r;
    }

    public boolean sendToAll(String data, boolean waitNext) {
        boolean r = false;
        try {
            if (AppState.connectionMode == 2) {
                r = sendTo(data, waitNext, AppState.serverSocket);
            } else {
                r = sendTo(data, waitNext, AppState.hostSocket);
                if (!sendTo(data, waitNext, AppState.client1Socket))
                    r = false;
                if (!sendTo(data, waitNext, AppState.client2Socket))
                    r = false;
                if (!sendTo(data, waitNext, AppState.client3Socket))
                    r = false;
            }
        } catch (Throwable t) {
            r = false;
            if (running) {
                running = false;
                AppState.postEvent(28, 1);
            }
        }

        return r;
    }

    private class HostReader extends Thread {

        @Override
        public void run() {
            try {
                Object socket0 = null;
                byte[] bs = "foto_<X>".getBytes();
                if (AppState.connectionMode == 1) {
                    socket0 = AppState.hostSocket;
                    ((BluetoothSocket) socket0).getOutputStream().write(bs, 0, bs.length);
                    ((BluetoothSocket) socket0).getOutputStream().flush();
                } else if (AppState.connectionMode == 2) {
                    socket0 = AppState.serverSocket;
                    ((Socket) socket0).getOutputStream().write(bs, 0, bs.length);
                    ((Socket) socket0).getOutputStream().flush();
                } else if (AppState.connectionMode == 3) {
                    socket0 = AppState.hostSocket;
                    ((Socket) socket0).getOutputStream().write(bs, 0, bs.length);
                    ((Socket) socket0).getOutputStream().flush();
                }

                running = true;

                while (running) {
                    bs = null;
                    try {
                        bs = AppState.readMessage(socket0);
                    } catch (Throwable t) {
                        ;
                    }
                    int size = bs == null ? 0 : bs.length - 4;
                    if (size < 3) {
                        if (AppState.connectionMode == 1) {
                            ((BluetoothSocket) AppState.hostSocket).close();
                            AppState.hostSocket = null;
                        } else if (AppState.connectionMode == 2) {
                            ((Socket) AppState.serverSocket).close();
                            AppState.serverSocket = null;
                        } else if (AppState.connectionMode == 3) {
                            ((Socket) AppState.hostSocket).close();
                            AppState.hostSocket = null;
                        }
                        resetRound();
                        break;
                    } else if (size == 5) {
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
                        if (bs[0] == 'f' && bs[1] == 'o' && bs[2] == 't' && bs[3] == 'o') {
                            sendToAll("foto_", false);
                            showPhoto(bs, size);
                        } else if (bs[0] == 'c' && bs[1] == 'h' && bs[2] == 'a' && bs[3] == 't') {
                            sendToAll("conf_", false);
                            showMessage(new String(bs, 5, size - 5).split("_"));
                        } else if (bs[0] == 'p' && bs[1] == 'l' && bs[2] == 'a' && bs[3] == 'y') {
                            sendToAll("over_", false);
                            startGame(new String(bs, 5, size - 5).split("_"));
                            break;
                        } else {
                            String s = new String(bs, 0, size);
                            String[] param = s.split("_");
                            if (param.length >= 3) {
                                int pl = Integer.parseInt(param[1]);
                                if (pl >= 1 && pl <= 4) {
                                    int cardNo = Integer.parseInt(param[2]);
                                    if (cardNo >= 0 && cardNo <= 37) {

                                        sendToAll("conf_", false);
                                        while (!moveDone) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (Throwable t) {
                                                ;
                                            }
                                        }
                                        moveDone = false;

                                        if ("move".compareTo(param[0]) == 0) {
                                            tryMove(AppState.getCard(pl, cardNo));
                                        } else if ("answ".compareTo(param[0]) == 0) {
                                            tryAnswer(AppState.getCard(pl, cardNo));
                                        } else if ("addd".compareTo(param[0]) == 0) {
                                            tryAdd(AppState.getCard(pl, cardNo));
                                        } else if ("nmov".compareTo(param[0]) == 0) {
                                            GameO.super.noMove();
                                        } else if ("nadd".compareTo(param[0]) == 0) {
                                            GameO.super.noAdd();
                                        } else if ("take".compareTo(param[0]) == 0) {
                                            GameO.super.take();
                                        } else if ("pere".compareTo(param[0]) == 0) {
                                            tryTransfer(AppState.getCard(pl, cardNo));
                                        } else if ("aper".compareTo(param[0]) == 0) {
                                            Card c = AppState.getCard(pl, cardNo);
                                            if (c == null) {
                                                resetRound();
                                                AppState.logError("Go_R2", "ap_c_" + cardNo);
                                                break;
                                            }
                                            if (param.length < 4) {
                                                resetRound();
                                                AppState.logError("Go_R3", "ap_ar_" + param.length);
                                                break;
                                            }
                                            int cnt = Integer.parseInt(param[3]);
                                            if (cnt < 1 || cnt > 7) {
                                                resetRound();
                                                AppState.logError("Go_R4", "ap_in_" + cnt);
                                                break;
                                            }
                                            tryPlaceAt(c, cnt);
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

    private class Client1Reader extends Thread {

        @Override
        public void run() {
            try {
                Object socket = null;
                if (AppState.connectionMode == 1)
                    socket = AppState.client1Socket;
                else if (AppState.connectionMode == 3)
                    socket = AppState.client1Socket;

                running = true;

                while (running) {
                    byte[] bs = null;
                    try {
                        bs = AppState.readMessage(socket);
                    } catch (Throwable t) {
                        ;
                    }
                    int size = bs == null ? 0 : bs.length - 4;
                    if (size < 3) {
                        if (AppState.connectionMode == 1) {
                            ((BluetoothSocket) AppState.client1Socket).close();
                            AppState.client1Socket = null;
                        } else if (AppState.connectionMode == 3) {
                            ((Socket) AppState.client1Socket).close();
                            AppState.client1Socket = null;
                        }
                        resetRound();
                        break;
                    } else if (size == 5) {
                        if (bs[0] == 'c' && bs[1] == 'o' && bs[2] == 'n' && bs[3] == 'f') {
                            confirmed = true;
                        } else if (bs[0] == 'f' && bs[1] == 'o' && bs[2] == 't' && bs[3] == 'o') {
                            AppState.client1PhotoConfirmed = true;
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
                            sendToAll("conf_", false);
                            String s = new String(bs, 5, size - 5);
                            sendTo("chat_" + s, true, AppState.client2Socket);
                            sendTo("chat_" + s, true, AppState.client3Socket);
                            showMessage(new String(bs, 5, size - 5).split("_"));
                        } else if (bs[0] == 'p' && bs[1] == 'l' && bs[2] == 'a' && bs[3] == 'y') {
                            startGame(new String(bs, 5, size - 5).split("_"));
                            break;
                        } else {
                            String s = new String(bs, 0, size);
                            String[] param = s.split("_");
                            if (param.length >= 3) {
                                int pl = Integer.parseInt(param[1]);
                                if (pl >= 1 && pl <= 4) {
                                    int cardNo = Integer.parseInt(param[2]);
                                    if (cardNo >= 0 && cardNo <= 37) {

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
                                        sendTo(s, true, AppState.client2Socket);
                                        sendTo(s, true, AppState.client3Socket);

                                        if ("move".compareTo(param[0]) == 0) {
                                            tryMove(AppState.getCard(pl, cardNo));
                                        } else if ("answ".compareTo(param[0]) == 0) {
                                            tryAnswer(AppState.getCard(pl, cardNo));
                                        } else if ("addd".compareTo(param[0]) == 0) {
                                            tryAdd(AppState.getCard(pl, cardNo));
                                        } else if ("nmov".compareTo(param[0]) == 0) {
                                            GameO.super.noMove();
                                        } else if ("nadd".compareTo(param[0]) == 0) {
                                            GameO.super.noAdd();
                                        } else if ("take".compareTo(param[0]) == 0) {
                                            GameO.super.take();
                                        } else if ("pere".compareTo(param[0]) == 0) {
                                            tryTransfer(AppState.getCard(pl, cardNo));
                                        } else if ("aper".compareTo(param[0]) == 0) {
                                            Card c = AppState.getCard(pl, cardNo);
                                            if (c == null) {
                                                resetRound();
                                                AppState.logError("Go_R2", "ap_c_" + cardNo);
                                                break;
                                            }
                                            if (param.length < 4) {
                                                resetRound();
                                                AppState.logError("Go_R3", "ap_ar_" + param.length);
                                                break;
                                            }
                                            int cnt = Integer.parseInt(param[3]);
                                            if (cnt < 1 || cnt > 7) {
                                                resetRound();
                                                AppState.logError("Go_R4", "ap_in_" + cnt);
                                                break;
                                            }
                                            tryPlaceAt(c, cnt);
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

    private class Client2Reader extends Thread {

        @Override
        public void run() {
            try {
                Object socket = null;
                if (AppState.connectionMode == 1)
                    socket = AppState.client2Socket;
                else if (AppState.connectionMode == 3)
                    socket = AppState.client2Socket;

                running = true;

                while (running) {
                    byte[] bs = null;
                    try {
                        bs = AppState.readMessage(socket);
                    } catch (Throwable t) {
                        ;
                    }
                    int size = bs == null ? 0 : bs.length - 4;
                    if (size < 3) {
                        if (AppState.connectionMode == 1) {
                            ((BluetoothSocket) AppState.client2Socket).close();
                            AppState.client2Socket = null;
                        } else if (AppState.connectionMode == 3) {
                            ((Socket) AppState.client2Socket).close();
                            AppState.client2Socket = null;
                        }
                        resetRound();
                        break;
                    } else if (size == 5) {
                        if (bs[0] == 'c' && bs[1] == 'o' && bs[2] == 'n' && bs[3] == 'f') {
                            confirmed = true;
                        } else if (bs[0] == 'f' && bs[1] == 'o' && bs[2] == 't' && bs[3] == 'o') {
                            AppState.client2PhotoConfirmed = true;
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
                            sendToAll("conf_", false);
                            String s = new String(bs, 5, size - 5);
                            sendTo("chat_" + s, true, AppState.client1Socket);
                            sendTo("chat_" + s, true, AppState.client3Socket);
                            showMessage(new String(bs, 5, size - 5).split("_"));
                        } else if (bs[0] == 'p' && bs[1] == 'l' && bs[2] == 'a' && bs[3] == 'y') {
                            startGame(new String(bs, 5, size - 5).split("_"));
                            break;
                        } else {
                            String s = new String(bs, 0, size);
                            String[] param = s.split("_");
                            if (param.length >= 3) {
                                int pl = Integer.parseInt(param[1]);
                                if (pl >= 1 && pl <= 4) {
                                    int cardNo = Integer.parseInt(param[2]);
                                    if (cardNo >= 0 && cardNo <= 37) {

                                        sendTo("conf_", false, AppState.client2Socket);
                                        while (!moveDone) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (Throwable t) {
                                                ;
                                            }
                                        }
                                        moveDone = false;
                                        // Pass the move on to the other clients
                                        sendTo(s, true, AppState.client1Socket);
                                        sendTo(s, true, AppState.client3Socket);

                                        if ("move".compareTo(param[0]) == 0) {
                                            tryMove(AppState.getCard(pl, cardNo));
                                        } else if ("answ".compareTo(param[0]) == 0) {
                                            tryAnswer(AppState.getCard(pl, cardNo));
                                        } else if ("addd".compareTo(param[0]) == 0) {
                                            tryAdd(AppState.getCard(pl, cardNo));
                                        } else if ("nmov".compareTo(param[0]) == 0) {
                                            GameO.super.noMove();
                                        } else if ("nadd".compareTo(param[0]) == 0) {
                                            GameO.super.noAdd();
                                        } else if ("take".compareTo(param[0]) == 0) {
                                            GameO.super.take();
                                        } else if ("pere".compareTo(param[0]) == 0) {
                                            tryTransfer(AppState.getCard(pl, cardNo));
                                        } else if ("aper".compareTo(param[0]) == 0) {
                                            Card c = AppState.getCard(pl, cardNo);
                                            if (c == null) {
                                                resetRound();
                                                AppState.logError("Go_R2", "ap_c_" + cardNo);
                                                break;
                                            }
                                            if (param.length < 4) {
                                                resetRound();
                                                AppState.logError("Go_R3", "ap_ar_" + param.length);
                                                break;
                                            }
                                            int cnt = Integer.parseInt(param[3]);
                                            if (cnt < 1 || cnt > 7) {
                                                resetRound();
                                                AppState.logError("Go_R4", "ap_in_" + cnt);
                                                break;
                                            }
                                            tryPlaceAt(c, cnt);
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

    private class Client3Reader extends Thread {

        @Override
        public void run() {
            try {
                Object socket = null;
                if (AppState.connectionMode == 1)
                    socket = AppState.client3Socket;
                else if (AppState.connectionMode == 3)
                    socket = AppState.client3Socket;

                running = true;

                while (running) {
                    byte[] bs = null;
                    try {
                        bs = AppState.readMessage(socket);
                    } catch (Throwable t) {
                        ;
                    }
                    int size = bs == null ? 0 : bs.length - 4;
                    if (size < 3) {
                        if (AppState.connectionMode == 1) {
                            ((BluetoothSocket) AppState.client3Socket).close();
                            AppState.client3Socket = null;
                        } else if (AppState.connectionMode == 3) {
                            ((Socket) AppState.client3Socket).close();
                            AppState.client3Socket = null;
                        }
                        resetRound();
                        break;
                    } else if (size == 5) {
                        if (bs[0] == 'c' && bs[1] == 'o' && bs[2] == 'n' && bs[3] == 'f') {
                            confirmed = true;
                        } else if (bs[0] == 'f' && bs[1] == 'o' && bs[2] == 't' && bs[3] == 'o') {
                            AppState.client3PhotoConfirmed = true;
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
                            sendToAll("conf_", false);
                            String s = new String(bs, 5, size - 5);
                            sendTo("chat_" + s, true, AppState.client1Socket);
                            sendTo("chat_" + s, true, AppState.client2Socket);
                            showMessage(new String(bs, 5, size - 5).split("_"));
                        } else if (bs[0] == 'p' && bs[1] == 'l' && bs[2] == 'a' && bs[3] == 'y') {
                            startGame(new String(bs, 5, size - 5).split("_"));
                            break;
                        } else {
                            String s = new String(bs, 0, size);
                            String[] param = s.split("_");
                            if (param.length >= 3) {
                                int pl = Integer.parseInt(param[1]);
                                if (pl >= 1 && pl <= 4) {
                                    int cardNo = Integer.parseInt(param[2]);
                                    if (cardNo >= 0 && cardNo <= 37) {

                                        sendTo("conf_", false, AppState.client3Socket);
                                        while (!moveDone) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (Throwable t) {
                                                ;
                                            }
                                        }
                                        moveDone = false;
                                        // Pass the move on to the other clients
                                        sendTo(s, true, AppState.client1Socket);
                                        sendTo(s, true, AppState.client2Socket);

                                        if ("move".compareTo(param[0]) == 0) {
                                            tryMove(AppState.getCard(pl, cardNo));
                                        } else if ("answ".compareTo(param[0]) == 0) {
                                            tryAnswer(AppState.getCard(pl, cardNo));
                                        } else if ("addd".compareTo(param[0]) == 0) {
                                            tryAdd(AppState.getCard(pl, cardNo));
                                        } else if ("nmov".compareTo(param[0]) == 0) {
                                            GameO.super.noMove();
                                        } else if ("nadd".compareTo(param[0]) == 0) {
                                            GameO.super.noAdd();
                                        } else if ("take".compareTo(param[0]) == 0) {
                                            GameO.super.take();
                                        } else if ("pere".compareTo(param[0]) == 0) {
                                            tryTransfer(AppState.getCard(pl, cardNo));
                                        } else if ("aper".compareTo(param[0]) == 0) {
                                            Card c = AppState.getCard(pl, cardNo);
                                            if (c == null) {
                                                resetRound();
                                                AppState.logError("Go_R2", "ap_c_" + cardNo);
                                                break;
                                            }
                                            if (param.length < 4) {
                                                resetRound();
                                                AppState.logError("Go_R3", "ap_ar_" + param.length);
                                                break;
                                            }
                                            int cnt = Integer.parseInt(param[3]);
                                            if (cnt < 1 || cnt > 7) {
                                                resetRound();
                                                AppState.logError("Go_R4", "ap_in_" + cnt);
                                                break;
                                            }
                                            tryPlaceAt(c, cnt);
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
}
