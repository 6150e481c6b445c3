/*
 * Reports horizontal scroll positions to one Game.PageListener. Every onScrollChanged passes the
 * new x on, and the first layout passes the current getScrollX once. That way the listener learns
 * the starting position even if the strip never scrolls.
 */
package tm.telveto.widget;

import android.content.Context;
import android.widget.HorizontalScrollView;

import telveto.ads.Game;

/**
 * A horizontal strip that tells its listener each scroll position, and the first one once it
 * has been laid out.
 */
public class ScrollContainer extends HorizontalScrollView {

    private final Game.PageListener listener;
    private boolean laidOut = false;

    public ScrollContainer(Context context, Game.PageListener l) {
        super(context);
        listener = l;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The platform's own handling runs first, so the listener is told only after the view has
        // taken the new position.
        super.onScrollChanged(x, y, oldX, oldY);
        try {
            if (listener != null)
                listener.onPageChanged(x);
        } catch (Throwable e) {
            Game.logError("sC_S", e.getMessage());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        try {
            // onLayout runs on every relayout, and the flag limits this report to the first one. A
            // null listener leaves the flag unset and reports nothing.
            if (!laidOut && listener != null) {
                laidOut = true;
                listener.onPageChanged(getScrollX());
            }
        } catch (Throwable e) {
            Game.logError("sC_L", e.getMessage());
        }
    }
}
