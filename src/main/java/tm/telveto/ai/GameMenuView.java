/*
 * Builds the main menu panel: a column of buttons beside a logo and four text labels. The
 * constructor places the buttons from the panel width and Game.unit and then calls refresh, which
 * clamps Game.playerCount, turns hints off and sets the state of the game button. Clicks flip the
 * state of the variant and hints buttons while writing Game.gameType and Game.hintsOn, which other
 * code reads, deactivate the game view, or open a new computer-player screen with a fresh game
 * setup.
 */
package tm.telveto.ai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import telveto.ads.Game;
import telveto.ads.MainActivity;
import telveto.ads.R;
import tm.telveto.widget.ButtonView;
import tm.telveto.widget.StringRes;
import tm.telveto.ui.SlidePanel;

public final class GameMenuView extends SlidePanel implements Game.ButtonListener {
    private final Bitmap logo;
    private ButtonView gameButton;

    public GameMenuView() {
        super(2);
        this.logo = BitmapFactory.decodeResource(this.getResources(), R.drawable.ico_andr);

        try {
            // The width is split into ninths: buttons start at 4/9 and span 3/9; rows are 1.2
            // units apart for the first two and 1.1 units apart after that.
            float bw = getWidth() / 9f;
        float bx = 4f * bw;
        float by = (float)(2.3 * bw);
            float bh = (float)(1.1 * Game.unit);
            float sp = (float)(1.2 * Game.unit);

        // This button gets no click listener, unlike the others.
        Game.addButton(this, null, bx, by, 3.0f * bw, bh, 4);
        by += sp;
        Game.addButton(this, this, bx, by, 3.0f * bw, bh, 5);
        by += sp;
            // Kept in a field because refresh and the hints toggle in onClick change its state
            // later.
            this.gameButton = Game.addButton(this, this, bx, by, 3.0f * bw, Game.unit, 1, R.drawable.but1);
            by += (float)(1.1 * Game.unit);
            // Variant button state 17 marks the transfer variant; onClick flips it between 16 and 17.
            Game.addButton(this, this, bx, by, 3.0f * bw, Game.unit, Game.gameType == 1 ? 17 : 16, R.drawable.but2);
            // A square button of one unit, on the same row as the variant button, placed a fifth
            // of a unit past 7/9 of the width.
            Game.addButton(this, this, 7.0f * bw + Game.unit / 5, by, Game.unit, Game.unit, 3, R.drawable.but_r);
            by += (float)(1.1 * Game.unit);
            Game.addButton(this, this, bx, by, 3.0f * bw, Game.unit, 41, R.drawable.but1);
        // Must run after gameButton is assigned, since refresh calls setState on it.
        this.refresh();
        } catch (Throwable e) {
            Game.logError("dJa_", e.getMessage());
        }

    }

    @Override
    public void onDraw(Canvas canvas)
    {
        try {
            super.onDraw(canvas);
            // getWidth() / 9 is integer division, so the unit drops any remainder before it
            // becomes a float.
            float unit = this.getWidth() / 9;
        this.bounds.set((int)unit , (int)(0.8 * unit), (int)(2.5 * unit), (int)(unit * 2.5));
        canvas.drawBitmap(this.logo, null, this.bounds, null);
        this.paint.setTypeface(Typeface.DEFAULT);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTextSize(Game.textSize);
        this.paint.setColor(0xFFF0D8AA);
        // Labels sit at the left margin, starting half a unit below the logo's bottom edge and
        // stepping down 1.1 units each.
        float textY = (float)(unit * 2.5 + 0.5 * Game.unit);
        canvas.drawText(StringRes.get(21), unit, textY, this.paint);
        textY = (float)(textY + Game.unit * 1.1);
        canvas.drawText(StringRes.get(20), unit, textY, this.paint);
        textY = (float)(textY + Game.unit * 1.1);
        canvas.drawText(StringRes.get(49), unit, textY, this.paint);
        textY = (float)(textY + Game.unit * 1.1);
        canvas.drawText(StringRes.get(11), unit, textY, this.paint);
        } catch (Throwable e) {
            Game.logError("dJa_D", e.getMessage());
        }

    }

    @Override
    public void refresh() {
        try {
            // Any count outside 2 to 4 becomes 2 before the button state is chosen.
            if (Game.playerCount < 2 || Game.playerCount > 4) {
                Game.playerCount = 2;
            }
            Game.hintsOn = 0;
            // Only a four-player game shows state 18, the hints toggle; other counts show state 1,
            // which onClick does not handle.
            if (Game.playerCount < 4) {
                this.gameButton.setState(1);
            } else {
                this.gameButton.setState(18);
            }
        } catch (Throwable e) {
            Game.logError("dJa_S", e.getMessage());
        }

    }

    @Override
    public void onClick(View view, int id)
    {   
        try {
            switch(id) {
            case 16:
            case 17:
            // Pressing 17 picks the classic variant and shows 16; pressing 16 picks transfer and shows 17.
            Game.gameType = id != 17 ? 1 : 0;
            ((ButtonView)view).setState(id == 17 ? 16 : 17);
            break;
            case 18:
            case 19:
            // Pressing 19 turns hints off and shows 18; pressing 18 turns them on and shows 19.
            Game.hintsOn = id != 19 ? 1 : 0;
            this.gameButton.setState(id == 19 ? 18 : 19);
            break;
            case 41:
            // Leaves the menu by deactivating the game view.
            Game.gameView.setActive(false);
            break;
            // The button is reset to state 1 before a new computer-player screen opens with a new
            // game setup.
            case 3:
            ((ButtonView)view).setState(1);
            ((MainActivity)this.getContext()).showScreen(new ComputerPlayer(this.getContext()), Game.newGameSetup());
            }
        } catch (Throwable e) {
            Game.logError("dJa_B", e.getMessage());
        }

    }
}
