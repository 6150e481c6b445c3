/*
 * Draws a button and turns taps into onClick calls that carry an int state. It has two uses: an
 * image button that reports to its parent, and the Game.addButton buttons that report to a
 * listener. Setting buttons of kinds 1 to 5 read, label and step global Game settings through the
 * static settingValue, settingText and stepSetting methods, then refresh their enclosing
 * SlidePanel. Touch handling keeps a pressed flag that is drawn as a dark overlay, and a click
 * fires only when the release falls inside the bounds.
 */
package tm.telveto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import telveto.ads.Game;
import tm.telveto.ui.SlidePanel;

/**
 * A button: a background image (or, without one, a dark rounded rect) and a centred text. A tap
 * reports the button's state id to its listener. State 1 is the inert state: no text, still
 * reported as 1. A setting button (kind 1..5) shows one setting and steps it on each tap.
 */
public class ButtonView extends View {

    /**
     * When set, this takes precedence over toParent in performClick.
     */
    private Game.ClickListener listener = null;
    private boolean toParent = false;
    /**
     * The id reported on a tap; for a setting button it is the kind.
     */
    private int state = 1, kind = 0;
    /**
     * 0 means no image, so onDraw draws a rounded rect instead.
     */
    private final int imageRes;
    /**
     * Decoded on the first draw and then reused.
     */
    private Bitmap image = null;
    private String text = "";
    private boolean down = false;
    /**
     * Shared by every draw step; color, size and alignment are set anew each time.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF rect = new RectF();

    /**
     * Image-only button (the table's chat button): one unit square at the top left; a tap calls
     * the parent's onClick with id = imageRes when the parent is a Game.ClickListener.
     */
    public ButtonView(Context context, int imageRes) {
        super(context);
        this.imageRes = imageRes;
        try {
            // Taps on this button report the image resource id.
            state = imageRes;
            toParent = true;
            setLayoutParams(new ViewGroup.LayoutParams((int) Game.unit, (int) Game.unit));
            setX(Game.margin);
            setY(Game.margin);
        } catch (Throwable e) {
            Game.logError("bV_", e.getMessage());
        }
    }

    /** The button of Game.addButton: kind 0 an image button showing text id, else a setting button. */
    public ButtonView(Context context, Game.ClickListener l, int id, int imageRes, int kind) {
        super(context);
        this.imageRes = imageRes;
        try {
            listener = l;
            this.kind = kind;
            if (kind > 0) {
                // The reported state stays the kind while the text follows the current setting.
                state = kind;
                text = settingText(kind);
            } else
                setState(id);
        } catch (Throwable e) {
            Game.logError("bV_2", e.getMessage());
        }
    }

    /** Sets the id that taps report and shows its text (none for 1). */
    public void setState(int id) {
        try {
            state = id;
            // Id 1 gives empty text, so onDraw draws no label.
            text = id == 1 ? "" : StringRes.get(id);
            invalidate();
        } catch (Throwable e) {
            Game.logError("bV_S", e.getMessage());
        }
    }

    /**
     * Also changes the id that taps report, not only the text.
     */
    public void setTextId(int id) {
        setState(id);
    }

    /** A fixed text instead of the state's; the state stays. */
    public void setLabel(String s) {
        try {
            text = s == null ? "" : s;
            invalidate();
        } catch (Throwable e) {
            Game.logError("bV_L", e.getMessage());
        }
    }

    public void setCaption(String s) {
        setLabel(s);
    }

    /** A setting button shows its setting again. */
    public void refresh() {
        try {
            // Only setting buttons get new text; other buttons keep theirs and just redraw.
            if (kind > 0)
                text = settingText(kind);
            invalidate();
        } catch (Throwable e) {
            Game.logError("bV_R", e.getMessage());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            rect.set(0, 0, getWidth(), getHeight());
            // The corner radius is a fifth of the height: a 50 px tall button gets 10.
            float r = getHeight() / 5f;
            // Setting buttons never draw the image, even when imageRes is set.
            if (imageRes != 0 && kind == 0) {
                if (image == null)
                    image = BitmapFactory.decodeResource(getResources(), imageRes);
                canvas.drawBitmap(image, null, rect, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFF202820);
                canvas.drawRoundRect(rect, r, r, paint);
            }
            if (text.length() > 0) {
                paint.setColor(0xFFF0D8AA);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(Game.textSize);
                // With textSize 40 and a 200 px wide button, a text measuring 240 exceeds 180 and
                // is drawn at 40 × 180 / 240 = 30.
                float tw = paint.measureText(text);
                // A text wider than the button is drawn smaller.
                if (tw > getWidth() * 0.9f)
                    paint.setTextSize(Game.textSize * getWidth() * 0.9f / tw);
                // Centers the text vertically using ascent (negative) and descent: height 100,
                // ascent -30 and descent 8 give a baseline of (100 + 30 - 8) / 2 = 61.
                canvas.drawText(text, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
            }
            if (down) {
                // A translucent black layer drawn over the button while it is held.
                paint.setColor(0x60000000);
                canvas.drawRoundRect(rect, r, r, paint);
            }
        } catch (Throwable e) {
            Game.logError("bV_D", e.getMessage());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    down = true;
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // A release outside the view's bounds ends the press without a click.
                    if (down && event.getX() >= 0 && event.getY() >= 0 && event.getX() <= getWidth() && event.getY() <= getHeight())
                        performClick();
                    // falls through: the press ends either way
                case MotionEvent.ACTION_CANCEL:
                    down = false;
                    invalidate();
                    break;
            }
        } catch (Throwable e) {
            Game.logError("bV_T", e.getMessage());
        }
        // Always consumes the event so the later move and up events arrive.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        try {
            if (kind > 0) {
                // The setting changes before the listener is called, so the listener sees the new
                // value.
                stepSetting(kind);
                text = settingText(kind);
                invalidate();
                SlidePanel panel = panelOf(this);
                if (panel != null)
                    panel.refresh();
            }
            // The listener wins; only the chat button, which has no listener, falls back to its
            // parent.
            if (listener != null)
                listener.onClick(this, state);
            else if (toParent && getParent() instanceof Game.ClickListener)
                ((Game.ClickListener) getParent()).onClick(this, state);
        } catch (Throwable e) {
            Game.logError("bV_C", e.getMessage());
        }
        return true;
    }

    /** The nearest SlidePanel that holds v, or null. */
    public static SlidePanel panelOf(View v) {
        ViewParent p = v.getParent();
        // Walks up the parents; if no SlidePanel is found, p ends null and null is returned.
        while (p != null && !(p instanceof SlidePanel))
            p = p.getParent();
        return (SlidePanel) p;
    }

    /** Setting kinds: 1 game type, 2 auto restart, 3 hints, 4 level, 5 players. */
    public static int settingValue(int kind) {
        switch (kind) {
            case 1: return Game.gameType;
            case 2: return Game.settings.autoRestart ? 1 : 0;
            case 3: return Game.hintsOn;
            case 4: return Game.difficulty;
            case 5: return Game.playerCount;
        }
        // An unknown kind reads as 0.
        return 0;
    }

    public static String settingText(int kind) {
        int v = settingValue(kind);
        switch (kind) {
            case 1: return StringRes.get(v == 1 ? 17 : 16);
            case 2: return StringRes.get(v == 1 ? 24 : 23);
            case 3: return StringRes.get(v == 1 ? 19 : 18);
            case 4: return StringRes.get(21) + " " + v;
            // A count of 3 gives string 14, 4 gives 15, and any other count gives 13.
            case 5: return StringRes.get(v == 3 ? 14 : (v == 4 ? 15 : 13));
        }
        return "";
    }

    public static void stepSetting(int kind) {
        switch (kind) {
            // Toggles between 0 and 1; any value other than 1 becomes 1.
            case 1: Game.gameType = Game.gameType == 1 ? 0 : 1; break;
            case 2: Game.settings.autoRestart = !Game.settings.autoRestart; break;
            // Any value other than 1 turns hints to 1.
            case 3: Game.hintsOn = Game.hintsOn == 1 ? 0 : 1; break;
            // Cycles 1→2→3→1, for example 3 % 3 + 1 = 1. A stored 0 becomes 1.
            case 4: Game.difficulty = Game.difficulty % 3 + 1; break;
            // Cycles 2→3→4→2; any count below 2 or at least 4 restarts at 2.
            case 5: Game.playerCount = (Game.playerCount < 2 || Game.playerCount >= 4) ? 2 : Game.playerCount + 1; break;
        }
    }
}
