/*
 * Draws a pace control by hand and keeps Game.moveDelay as its only state. onDraw paints a label
 * and five rounded steps, filling those up to the step nearest the delay. onTouchEvent maps the
 * touch position to a step and writes the delay back. refresh only redraws, for a delay changed
 * elsewhere.
 */
package tm.telveto.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import telveto.ads.Game;
import tm.telveto.widget.StringRes;

/**
 * The pace: a label over a bar of five steps, slow (900 ms per move) on the left to fast (100
 * ms) on the right. A tap or a drag picks the step and sets Game.moveDelay.
 */
public class LevelBar extends View {

    private static final int STEPS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public LevelBar(float w, float h) {
        super(Game.gameView.getContext());
        try {
            setLayoutParams(new ViewGroup.LayoutParams((int) w, (int) h));
        } catch (Throwable e) {
            Game.logError("lB_", e.getMessage());
        }
    }

    /** The step that Game.moveDelay is nearest to, 0 (900 ms) .. 4 (100 ms). */
    private static int step() {
        // Steps are 200 ms apart: a delay of 500 gives (900 - 500) / 200 = 2; values outside
        // 100..900 fall to the end steps.
        int s = Math.round((900 - Game.moveDelay) / 200f);
        return s < 0 ? 0 : (s >= STEPS ? STEPS - 1 : s);
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            // Steps begin 1.5 text heights down, under the label; each cell is a fifth of the
            // width, inset by a tenth of a cell on both sides.
            float w = getWidth(), top = Game.textSize * 1.5f, cell = w / STEPS, gap = cell / 10;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFF0D8AA);
            paint.setTextSize(Game.textSize);
            canvas.drawText(StringRes.get(30), 0, Game.textSize, paint);
            int s = step();
            for (int i = 0; i < STEPS; i++) {
                rect.set(i * cell + gap, top, (i + 1) * cell - gap, Math.min(getHeight() - gap, top + Game.buttonHeight * 0.6f));
                paint.setColor(i <= s ? 0xFFF0D8AA : 0xFF202820);
                canvas.drawRoundRect(rect, gap, gap, paint);
            }
        } catch (Throwable e) {
            Game.logError("lB_D", e.getMessage());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Keeps the parent from intercepting the rest of this gesture, so a sideways drag
            // stays with the bar.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL)
                return true;
            // Example on a 500-pixel bar: x = 320 gives 320 * 5 / 500 = 3, so the delay becomes
            // 300 ms; touches beyond either end are clamped to steps 0 and 4.
            int s = (int) (event.getX() * STEPS / getWidth());
            s = s < 0 ? 0 : (s >= STEPS ? STEPS - 1 : s);
            Game.moveDelay = 900 - 200 * s;
            invalidate();
            if (event.getActionMasked() == MotionEvent.ACTION_UP)
                performClick();
        } catch (Throwable e) {
            Game.logError("lB_T", e.getMessage());
        }
        return true;
    }

    public void refresh() {
        try {
            invalidate();
        } catch (Throwable e) {
            Game.logError("lB_R", e.getMessage());
        }
    }
}
