/*
 * Lets the user pick one of four card backs or faces. The constructor loads the four pictures and
 * takes the current choice from Game.cardBack or Game.cardStyle. onDraw lays them out in quarters
 * of the width and frames the selected one. A release over a quarter calls select, which for backs
 * also swaps Game.cardFaceDown and redraws every card; for faces it only updates the public
 * selected field.
 */
package tm.telveto.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import telveto.ads.Card;
import telveto.ads.Game;
import telveto.ads.R;
import tm.telveto.widget.StringRes;

/**
 * The four card backs (kind 1) or card faces (kind 2) side by side, the chosen one framed. A tap
 * selects; a back is applied at once, a face by the settings panel's OK.
 */
public class ThemeSelector extends View {

    private static final int[] BACKS = {R.drawable.back0, R.drawable.back1, R.drawable.back2, R.drawable.back3};
    private static final int[] FACES = {R.drawable.face0, R.drawable.face1, R.drawable.face2, R.drawable.face3};

    public int selected = 0;
    private final int kind;
    private final Bitmap[] images = new Bitmap[4];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF rect = new RectF();

    public ThemeSelector(Context context, float w, float h, int kind) {
        super(context);
        this.kind = kind;
        try {
            selected = kind == 1 ? Game.cardBack : Game.cardStyle;
            // Pictures are decoded at full resource size; onDraw scales each into its rectangle.
            for (int i = 0; i < 4; i++)
                images[i] = BitmapFactory.decodeResource(getResources(), (kind == 1 ? BACKS : FACES)[i]);
        } catch (Throwable e) {
            Game.logError("tS_", e.getMessage());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            float top = Game.textSize * 1.6f, cell = getWidth() / 4f;
            // Each picture keeps the cards' 7:10 shape, centred in its quarter below the label.
            float pw = Math.min(cell * 0.85f, (getHeight() - top) * 0.7f), ph = pw * 10 / 7;
            // FILL is set again on every draw because the frame drawn last leaves the paint in
            // STROKE.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFF0D8AA);
            paint.setTextSize(Game.textSize);
            canvas.drawText(StringRes.get(kind == 1 ? 39 : 46), 0, Game.textSize, paint);
            for (int i = 0; i < 4; i++) {
                float l = i * cell + (cell - pw) / 2;
                rect.set(l, top, l + pw, top + ph);
                canvas.drawBitmap(images[i], null, rect, paint);
            }
            // The frame lies d outside the selected picture and is d thick, d being two
            // density-scaled pixels.
            float l = selected * cell + (cell - pw) / 2, d = Game.density * 2;
            rect.set(l - d, top - d, l + pw + d, top + ph + d);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(d);
            canvas.drawRect(rect, paint);
        } catch (Throwable e) {
            Game.logError("tS_D", e.getMessage());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Only the release selects; other events are still consumed so that the release
            // arrives.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // Example: x = 250 on a 400-wide view gives 250 * 4 / 400 = 2; a release right of
                // the view gives 4 or more and selects nothing.
                int i = (int) (event.getX() * 4 / getWidth());
                if (i >= 0 && i < 4)
                    select(i);
                performClick();
            }
        } catch (Throwable e) {
            Game.logError("tS_T", e.getMessage());
        }
        return true;
    }

    private void select(int i) {
        selected = i;
        invalidate();
        if (kind == 1) {
            Game.cardBack = i;
            // The face-down bitmap is reloaded at card size, then each card and the game view are
            // invalidated so that cards already shown pick up the new back.
            Game.cardFaceDown = Game.loadBitmap(getResources(), BACKS[i], (int) Game.cardWidth, (int) Game.cardHeight);
            if (Game.cards != null)
                for (Card c : Game.cards)
                    if (c != null)
                        c.invalidate();
            Game.gameView.invalidate();
        }
    }
}
