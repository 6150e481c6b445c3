/*
 * Base for the slide-in dialogs. Each subclass passes a slot from 1 to 5 that fixes its size and
 * which gameView field holds it. The constructor sizes the panel from the smaller screen side,
 * parks it just past the right edge, centres it vertically and adds it on top of the game view.
 * slide(true) animates it to the horizontal centre. slide(false) calls onHide, animates it back
 * out, then removes it and nulls its gameView field. onDraw paints the dialog bitmap or, without
 * one, a two-tone border; the other hooks are empty so subclasses override only what they need.
 */
package tm.telveto.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import telveto.ads.GameHost;
import telveto.ads.R;

public class SlidePanel extends RelativeLayout implements GameHost.ClickListener {

    /**
     * Picks both the size in the constructor and the gameView field that removePanel clears.
     */
    private int slot = 0;

    protected SlidePanel(int slot) {
        super(GameHost.gameView.getContext());
        try {
            this.slot = slot;
            // The side is the smaller of screenWidth and screenHeight. With screenWidth 1080,
            // screenHeight 720 and rowHeight 80: slot 1 is 680x680, slot 2 is 720x640, slot 3 is
            // 640x720, slot 4 is 720x720 and slot 5 is 640x360.
            float barWidth = GameHost.screenWidth < GameHost.screenHeight ? GameHost.screenWidth : GameHost.screenHeight;
            float barHeight = 0;
            // panel size depends on its slot
            switch (this.slot) {
                case 1: {
                    barWidth -= (GameHost.rowHeight / 2);
                    barHeight = barWidth;
                    break;
                }
                case 2: {
                    barHeight = barWidth - GameHost.rowHeight;
                    break;
                }
                case 3: {
                    barHeight = barWidth;
                    barWidth -= GameHost.rowHeight;
                    break;
                }
                case 4: {
                    barHeight = barWidth;
                    break;
                }
                case 5: {
                    barWidth -= GameHost.rowHeight;
                    barHeight = 4.5f * GameHost.rowHeight;
                    break;
                }
                // Any other slot gets width 0 with height 0, and removePanel later does nothing
                // for it.
                default:
                    barWidth = 0;
                    break;
            }

            // starts off-screen on the right, vertically centered
            setX(GameHost.screenWidth);
            // Example: screenHeight 720 and a slot 2 height of 640 put the top at y 40.
            setY((GameHost.screenHeight - barHeight) / 2);
            setLayoutParams(new RelativeLayout.LayoutParams((int) barWidth, (int) barHeight));
            // Laying out now gives getWidth() and getHeight() their values at once; subclass
            // constructors use them to place their contents.
            layout(0, 0, (int) barWidth, (int) barHeight);
            setBackgroundColor(0XFF008000);

            // The dialog bitmap is loaded only when GameHost.imageCache exists; otherwise onDraw
            // draws the border lines instead.
            if (GameHost.imageCache != null)
                bgImage = GameHost.loadBitmap(getContext().getResources(), R.drawable.dlg, (int) barWidth, (int) barHeight);

            if (GameHost.gameView != null) {
                GameHost.gameView.addView(this);
                GameHost.gameView.bringChildToFront(this);
            }
        } catch (Throwable e) {
            GameHost.logError("d_", e.getMessage());

        }
    }

    private Bitmap bgImage = null;

    @Override
    public void onDraw(Canvas canvas) {
        try {
            int width = getWidth();
            int height = getHeight();
            if (bgImage != null) {
                // A recycled background draws nothing at all, not even the fallback border.
                if (!bgImage.isRecycled()) {
                    bounds.set(0, 0, width, height);
                    canvas.drawBitmap(bgImage, null, bounds, null);
                }
            } else {
                // The border is two density units thick, lighter on the top and left and darker on
                // the bottom and right, inset by one unit so the stroke is not clipped at the
                // edge.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(GameHost.density * 2);
                paint.setColor(0xFF00A000);
                canvas.drawLine(GameHost.density, GameHost.density, GameHost.density, height - GameHost.density * 2, paint);
                canvas.drawLine(GameHost.density, GameHost.density, width - GameHost.density * 2, GameHost.density, paint);
                paint.setColor(0xFF004000);
                canvas.drawLine(width - GameHost.density, height - GameHost.density, width - GameHost.density, GameHost.density, paint);
                canvas.drawLine(width - GameHost.density, height - GameHost.density, GameHost.density, height - GameHost.density, paint);
            }

        } catch (Throwable e) {
            GameHost.logError("d_D", e.getMessage());
        }
    }

    @Override
    public void onClick(View v, int id) {
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    protected void setActive(final boolean value) {
    }

    /**
     * Every touch is consumed and reported as a click, so touches on the panel never reach views
     * beneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.performClick();
        return true;
    }


    public void onShow() {
    }

    public void onHide() {
    }

    public void onMessage(String text) {
    }

    /**
     * Re-reads the settings the panel shows. A setting button calls it after each step.
     */
    public void refresh() {
    }

    protected final Rect bounds = new Rect();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Removes this panel from the game view and nulls the gameView field for its slot; the null
     * checks make a second call do nothing.
     */
    private void removePanel() {
        try {
            switch (slot) {
                case 1: {
                    if (GameHost.gameView.chatPanel != null) {
                        GameHost.gameView.removeView(GameHost.gameView.chatPanel);
                        GameHost.gameView.chatPanel = null;
                    }
                    break;
                }
                case 2: {
                    if (GameHost.gameView.menuPanel != null) {
                        GameHost.gameView.removeView(GameHost.gameView.menuPanel);
                        GameHost.gameView.menuPanel = null;
                    }
                    break;
                }
                case 3: {
                    if (GameHost.gameView.galleryPanel != null) {
                        GameHost.gameView.removeView(GameHost.gameView.galleryPanel);
                        GameHost.gameView.galleryPanel = null;
                    }
                    break;
                }
                case 4: {
                    if (GameHost.gameView.squarePanel != null) {
                        GameHost.gameView.removeView(GameHost.gameView.squarePanel);
                        GameHost.gameView.squarePanel = null;
                    }
                    break;
                }
                case 5: {
                    if (GameHost.gameView.stripPanel != null) {
                        GameHost.gameView.removeView(GameHost.gameView.stripPanel);
                        GameHost.gameView.stripPanel = null;
                    }
                    break;
                }

            }
        } catch (Throwable e) {
            GameHost.logError("d_R", e.getMessage());
        }
    }

    /**
     * Opening moves x from screenWidth, just off the right edge, to the centred (screenWidth -
     * width) / 2. Closing runs the reverse and then removes the panel. Example: 1080 and 680 give
     * x = 200.
     */
    public void slide(boolean open) {
        try {
            // onHide runs before the animation, so subclasses hide the keyboard or stop audio as
            // the panel starts to leave.
            if (!open)
                onHide();
            float fromX, toX;
            if (open) {
                fromX = GameHost.screenWidth;
                toX = (GameHost.screenWidth - getWidth()) / 2;
            } else {
                toX = GameHost.screenWidth;
                fromX = (GameHost.screenWidth - getWidth()) / 2;
            }
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(GameHost.animationDuration);
            // Animates the "X" property, which ObjectAnimator drives through setX.
            animatorSet.play(ObjectAnimator.ofFloat(this, "X", fromX, toX));
            if (!open) {
                // Removal waits for the closing animation to end; any error there is swallowed.
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            removePanel();
                        } catch (Throwable e) {
                        }
                    }
                });
            }
            animatorSet.start();
        } catch (Throwable e) {
            GameHost.logError("d_S", e.getMessage());
            // If the animation cannot be set up, the panel jumps straight to its end position and
            // is removed when closing, so it never stays partly on screen.
            setX(open ? (GameHost.screenWidth - getWidth()) / 2 : GameHost.screenWidth);
            if (!open) {
                removePanel();
            }
        }
    }

}
