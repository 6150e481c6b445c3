/*
 * Shows a confirmation panel with a leave or stay icon, the given message followed by a fixed
 * string, and cancel and confirm buttons. Either button sets both buttons to state 1 and slides
 * the panel out. When the panel is hidden, onHide passes the choice to the game view's confirm
 * handler.
 */
package tm.telveto.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import telveto.ads.GameHost;
import telveto.ads.R;
import tm.telveto.widget.ButtonView;
import tm.telveto.widget.StringRes;

public final class ConfirmPanel extends SlidePanel {
    /**
     * Stays false unless the confirm button was pressed, so hiding the panel any other way reports
     * false.
     */
    private boolean confirmed = false;
    private Bitmap image = null;
    private ButtonView confirmButton, cancelButton;

    public ConfirmPanel(final boolean leave, String message) {
        super(5);
        try {
            image = leave ? GameHost.leaveIcon : GameHost.stayIcon;

            final float width = getWidth(), height = getHeight();
            final float unit = width / 9;
            GameHost.addLabel(this, (float)(2.5 * unit), unit / 2, 6 * unit, 3 * unit, message + "  " + StringRes.get(60), 4, true);
            cancelButton = GameHost.addButton(this, this, (float)(2.5 * unit), height - unit / 2 - GameHost.buttonHeight, 3 * unit - GameHost.buttonHeight / 12, GameHost.buttonHeight, 61, R.drawable.but1);
            confirmButton = GameHost.addButton(this, this, (float)(5.5 * unit + GameHost.buttonHeight / 12), height - unit / 2 - GameHost.buttonHeight, 3 * unit - GameHost.buttonHeight / 12, GameHost.buttonHeight, 51, R.drawable.but2);
        } catch (Throwable e) {
            GameHost.logError("dI_", e.getMessage());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            float unit = getWidth() / 9;
            // The icon fills a 1.5-unit square half a unit from the top-left corner, left of the
            // message label that starts at 2.5 units.
            bounds.set((int)unit / 2, (int)unit / 2, (int)(2 * unit), (int)(2 * unit));
            canvas.drawBitmap(image, null, bounds, null);
        } catch (Throwable e) {
            GameHost.logError("dI_D", e.getMessage());
        }
    }

    @Override
    public void onHide() {
        try {
            if (GameHost.gameView.confirmHandler != null)
                GameHost.gameView.confirmHandler.onConfirm(confirmed);
        } catch (Throwable e) {
            GameHost.logError("dI_C", e.getMessage());
        }
    }

    @Override
    public void onClick(final View sender, final int tag) {
        try {
            switch (tag) {
                // No break: tag 51 records the confirmation and then falls through into the same
                // closing steps as tag 61.
                case 51: confirmed = true;
                case 61: confirmButton.setState(1);
                    cancelButton.setState(1);
                    slide(false);
            }
        } catch (Throwable e) {
            GameHost.logError("dC_B", e.getMessage());
        }
    }
}
