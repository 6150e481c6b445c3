/*
 * Draws one playing card as a view: onDraw picks the card's own image or Game.faces[value] when
 * face up, else Game.cardFaceDown, and a finished tap goes to Game.gameView.onCardTap. The static
 * suit and rank helpers split a value, so 22 is suit 2, rank 4.
 */
package telveto.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * One of the 36 cards: value 0..35, suit = value / 9, rank = value % 9 (0 = six .. 8 = ace).
 */
public class Card extends View {
    public final int value;
    /**
     * Volatile and followed by postInvalidate, so the setters may run on any thread while the
     * redraw happens on the main one.
     */
    private volatile boolean faceUp = false;
    private volatile Bitmap image = null;
    private final Rect bounds = new Rect();

    public Card(Context context, int value) {
        super(context);
        this.value = value;
    }

    public static int suit(int value) {
        return value / 9;
    }

    public static int rank(int value) {
        return value % 9;
    }

    public void setFaceUp(boolean up) {
        faceUp = up;
        postInvalidate();
    }

    /** A null image makes the card take the face of the current card style again. */
    public void setImage(Bitmap bmp) {
        image = bmp;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            Bitmap b = faceUp ? (image != null ? image : Game.faces[value]) : Game.cardFaceDown;
            // A missing or recycled bitmap draws nothing, leaving the view empty instead of
            // failing.
            if (b != null && !b.isRecycled()) {
                bounds.set(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(b, null, bounds, null);
            }
        } catch (Throwable e) {
            Game.logError("C_D", e.getMessage());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && Game.gameView != null)
            Game.gameView.onCardTap(this);
        // Returning true for every action keeps the gesture, so the ACTION_UP that counts as the
        // tap is delivered.
        return true;
    }
}
