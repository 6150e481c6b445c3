/*
 * Builds a slide-in chat dialog (slot 1) with a message input above a column of send buttons, one
 * for each other active seat, labelled with that seat's name, plus one with id 38 when seat4 is
 * active. The constructor lays out the input and buttons, then after 500 ms focuses the input and
 * asks for the soft keyboard. onHide hides the keyboard after the same delay. A click flattens the
 * input to one line, maps the button id to a target seat and sends a
 * "chat_<human>_<target>_<text>" command through the game view, closing the panel only when that
 * send succeeds.
 */
package tm.telveto.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import telveto.ads.GameHost;
import telveto.ads.R;
import tm.telveto.layout.BaseSeatView;
import tm.telveto.widget.ButtonView;
import tm.telveto.widget.InputField;
import tm.telveto.widget.StringRes;

public final class ChatPanel extends SlidePanel {

    public ChatPanel() {
        super(1);
        try {

            // Layout works in ninths of the panel width; getWidth() already has its value because
            // SlidePanel's constructor calls layout() before this body runs. Example: width 680
            // gives cX about 75.6, so the input spans x 302 to 604.
            float cX = (float) getWidth() / 9;

            messageInput = GameHost.addInput(this, cX * 4, cX, cX * 4, (float) (cX * 1.5), true);

            // Buttons start under the input, which ends at 2.5 * cX, after a gap of a fifth of a
            // row; each added button moves the next one down by 1.2 rows.
            float bt_y = (float) (cX * 2.5 + GameHost.rowHeight / 5);

            // Id 38 matches no case in onClick, so it sends with target 0; this button appears
            // only when seat4 is active.
            if (GameHost.seat4.active) {
                GameHost.addButton(this, this, cX * 4, bt_y, cX * 4, GameHost.rowHeight, 38, R.drawable.but1);
                bt_y += (float) (GameHost.rowHeight * 1.2);
            }

            // A seat gets a button only if it is active and is not the local human's seat, so the
            // player never gets a button addressed to themselves.
            if (GameHost.gameView.human != 1

                    && GameHost.seat1.active) {
                GameHost.addButton(this, this, cX * 4, bt_y, cX * 4, GameHost.rowHeight, 34, R.drawable.but2)
                        .setLabel(GameHost.gameView.seat1.getName());

                bt_y += (float) (GameHost.rowHeight * 1.2);
            }

            if (GameHost.gameView.human != 2
                    && GameHost.seat2.active) {
                GameHost.addButton(this, this, cX * 4, bt_y, cX * 4, GameHost.rowHeight, 35, R.drawable.but1)
                        .setLabel(GameHost.gameView.seat2.getName());

                bt_y += (float) (GameHost.rowHeight * 1.2);
            }

            if (GameHost.gameView.human != 3
                    && GameHost.seat3.active) {
                GameHost.addButton(this, this, cX * 4, bt_y, cX * 4, GameHost.rowHeight, 36, R.drawable.but2)
                        .setLabel(GameHost.gameView.seat3.getName());

                bt_y += (float) (GameHost.rowHeight * 1.2);
            }

            if (GameHost.gameView.human != 4
                    && GameHost.seat4.active) {
                // This is the last button in the column, so bt_y is not advanced after it.
                GameHost.addButton(this, this, cX * 4, bt_y, cX * 4, GameHost.rowHeight, 37, R.drawable.but1)
                        .setLabel(GameHost.gameView.seat4.getName());

            }

            // Runs 500 ms later on the main looper, after construction has finished, so the focus
            // and keyboard request happen outside the constructor.
            final Handler handler = new Handler(getContext().getMainLooper());
            messageInput.setFocusableInTouchMode(true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The keyboard is requested only when the input actually took focus; any
                        // failure is logged instead of escaping the Runnable.
                        if (messageInput.requestFocus()) {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.showSoftInput(messageInput, 0, null);
                                messageInput.requestFocus();
                            }
                        }
                    } catch (Throwable e) {
                        GameHost.logError("dC_imm", e.getMessage());
                    }
                }
            }, 500);

        } catch (Throwable e) {
            GameHost.logError("dC_", e.getMessage());
        }

    }

    /**
     * Decoded once, when the field initializer runs just after SlidePanel's constructor, so every
     * onDraw reuses the same bitmap.
     */
    private final Bitmap chatIcon = BitmapFactory.decodeResource(getResources(), R.drawable.but_chat2);
    private InputField messageInput;

    @Override
    public void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            // Integer division here, unlike the constructor's float division: a width of 680 gives
            // 75, not 75.6.
            float cX = getWidth() / 9;

            // The icon fills a square from cX to 2.5 * cX, to the left of the input.
            bounds.set((int) cX, (int) cX, (int) (cX * 2.5), (int) (cX * 2.5));
            canvas.drawBitmap(chatIcon, null, bounds, null);

            paint.setTypeface(Typeface.DEFAULT);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(GameHost.textSize);
            paint.setColor(0xFFF0D8AA);
            // The caption baseline is 2.5 * cX plus two fifths of a row plus one text height. With
            // cX 75, rowHeight 80 and textSize 30 that is 187.5 + 32 + 30, truncated to 249.
            canvas.drawText(
                    StringRes.get(33) + ":",
                    cX,
                    (int) (cX * 2.5 + GameHost.rowHeight / 5 * 2 + GameHost.textSize),
                    paint);

        } catch (Throwable e) {
            GameHost.logError("dC_D", e.getMessage());
        }
    }

    @Override
    public void onHide() {
        // Hides the keyboard 500 ms later on the main looper; slide(false) calls onHide before the
        // closing animation starts.
        final Handler handler = new Handler(getContext().getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm != null)

                        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                } catch (Throwable e) {
                    GameHost.logError("dC_C", e.getMessage());
                }
            }
        }, 500);

    }

    @Override
    public void onClick(View v, int id) {
        try {
            // CRLF is replaced before LF so each line break becomes a single space; then the text
            // is trimmed. Empty or blank text sends nothing and leaves the button as it was.
            String text = messageInput.getValue().replace("\r\n", " ")
                    .replace("\n", " ").trim();

            if (text.length() == 0)
                return;

            ((ButtonView) v).setState(1);

            // Ids 34 to 37 map to seats 1 to 4; any other id, including 38, keeps target 0.
            // Example: human 2 pressing id 34 with text "hi" sends "chat_2_1_hi".
            int target = 0;
            switch (id) {
                case 34: {
                    target = 1;
                    break;
                }
                case 35: {
                    target = 2;
                    break;
                }
                case 36: {
                    target = 3;
                    break;
                }
                case 37: {
                    target = 4;
                    break;
                }
            }
            String command = "chat_" + GameHost.gameView.human + "_" + (target) + "_"
                    + text;

            // confirmed is saved and restored so that sending a chat leaves it as it was. The panel
            // closes only when sendToAll returns true; otherwise it stays open with the button
            // in state 1.
            boolean wasConfirmed = GameHost.gameView.confirmed;
            // The game view has to be a BaseSeatView here; a failed cast is caught and only
            // logged.
            if (((BaseSeatView) GameHost.gameView).sendToAll(command, true))
                slide(false);

            GameHost.gameView.confirmed = wasConfirmed;

        } catch (Throwable e) {
            GameHost.logError("dC_B", e.getMessage());
        }

    }
}
