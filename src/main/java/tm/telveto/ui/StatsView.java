/*
 * Draws a statistics panel with the app icon, the player name, a played/won table with win
 * percentages and a table of saved best results. The constructor reads the "^"-separated "best"
 * preference once into bestRecords. loadStats then copies shared game counters from MainActivity,
 * and slices of bestRecords, into the twelve display strings, and onDraw only renders those
 * strings. In the full layout one button switches between two counter sets through onClick, which
 * swaps the button's text id and reloads; the compact layout has no button and loads once. Every
 * method catches Throwable and logs it under its own tag instead of propagating it.
 */
package tm.telveto.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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

/** Statistics panel (compact == true shows two rows per table and no mode toggle button). */
public final class StatsView extends SlidePanel {

    /**
     * Decoded once here and scaled into a square on every draw.
     */
    private final Bitmap icon;
    /**
     * score1 to score3 hold "played / won" for rows 1 to 3, and percent1 to percent3 hold the
     * matching win percentage; the compact layout uses only rows 1 and 2.
     */
    private String score1;
    private String percent1;
    private String score2;
    private String percent2;
    private String score3;
    private String percent3;
    /**
     * best1 to best3 hold saved best-result text and bestPercentN its value with " %" appended;
     * all start empty, so onDraw can draw them before any record exists.
     */
    private String best1;
    private String bestPercent1;
    private String best2;
    private String bestPercent2;
    private String best3;
    private String bestPercent3;
    /** saved best results, "^"-separated */
    private String[] bestRecords;
    /**
     * Set once in the constructor; it chooses both the layout in onDraw and which counters and
     * record slots loadStats reads.
     */
    private boolean compact;

    public StatsView(boolean compact) {
        super(3);
        icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // All twelve strings start as the same empty literal, so rows without data draw nothing.
        score1 = "";
        percent1 = score1;
        score2 = score1;
        percent2 = score1;
        score3 = score1;
        percent3 = score1;
        best1 = score1;
        bestPercent1 = score1;
        best2 = score1;
        bestPercent2 = score1;
        best3 = score1;
        bestPercent3 = score1;
        bestRecords = null;
        try {
            this.compact = compact;
            // Best results are read from the hosting Activity's private preferences, so the
            // context must be an Activity; a failed cast goes to the catch before loadStats runs,
            // leaving every row empty.
            SharedPreferences prefs = ((Activity) getContext()).getPreferences(Context.MODE_PRIVATE);
            String prefStr = prefs.getString("best", "");
            // A missing preference gives the default "", which split turns into the one-element
            // array [""], too short for any length check in loadStats, so no best rows are filled.
            bestRecords = prefStr.split("\\^");
            if (!this.compact) {
                float width = getWidth();
                float height = getHeight();
                // With a 900 px width the button starts at x 400 and is 400 wide, and its bottom
                // edge sits one ninth of the width (100 px) above the panel bottom.
                float nextX = width / 9.0f * 4.0f;
                // The button's text id is also the click id handled in onClick, and it matches the
                // table loaded next: 17 when gameType is 1, otherwise 16.
                Game.addButton(this, this, nextX, (height - (width / 9.0f)) - Game.buttonHeight, nextX, Game.buttonHeight, Game.gameType == 1 ? 17 : 16, R.drawable.but1);
            }
            loadStats((Game.gameType == 1 ? 17 : 16));
        } catch (Throwable th) {
            Game.logError("dSs_", th.getMessage());
        }
    }

    @Override
    public void onDraw(Canvas c) {
        try {
            super.onDraw(c);
            // A ninth of the width is the layout unit: labels at 1 unit, scores at 4 and
            // percentages at 7, so 900 px gives columns at 100, 400 and 700.
            float x = getWidth() / 9.0f;
            float c2 = x * 4.0f;
            // Row step inside a table; 2 text heights are used between sections instead.
            float yy = (float) (1.1 * Game.textSize);
            // The icon fills the square from (x, x) to (2.5x, 2.5x), 150 px a side when the unit
            // is 100.
            bounds.set((int) x, (int) x, (int) (2.5 * x), (int) (2.5 * x));
            c.drawBitmap(icon, null, bounds, null);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(Game.textSize);
            paint.setColor(0xFFF0D8AA);
            c.drawText(StringRes.get(41) + ":", c2, Game.textSize + x, paint);
            c.drawText(Game.playerName, c2, (int) (x + 2.2 * Game.textSize), paint);
            paint.setTypeface(Typeface.DEFAULT);
            // The column headings start one text height below the icon's bottom edge.
            float yy2 = (float) (2.5 * x + Game.textSize);
            c.drawText(StringRes.get(42) + "/" + StringRes.get(43), c2, yy2, paint);
            c.drawText(StringRes.get(44), x * 7.0f, yy2, paint);
            if (!compact) {

                // Full layout: three rows labelled with string 21 plus the row number, heading 45,
                // then three best rows.
                yy2 += Game.textSize * 2;
                c.drawText(StringRes.get(21) + " 1", x, yy2, paint);
                c.drawText(score1, c2, yy2, paint);
                c.drawText(percent1, x * 7.0f, yy2, paint);
                yy2 += yy;
                c.drawText(StringRes.get(21) + " 2", x, yy2, paint);
                c.drawText(score2, c2, yy2, paint);
                c.drawText(percent2, x * 7.0f, yy2, paint);
                yy2 += yy;
                c.drawText(StringRes.get(21) + " 3", x, yy2, paint);
                c.drawText(score3, c2, yy2, paint);
                c.drawText(percent3, x * 7.0f, yy2, paint);
                yy2 += Game.textSize * 2;
                c.drawText(StringRes.get(45), x, yy2, paint);
                yy2 += Game.textSize * 2;
                c.drawText(StringRes.get(21) + " 1", x, yy2, paint);
                c.save();
                // The clip ends at 6.8 units, so long best text is cut off before the percentage
                // column at 7 units; save and restore keep the clip to this single draw.
                c.clipRect(c2, yy2 - Game.textSize, (float) (6.8 * x), (4.0f * Game.scale) + yy2);
                c.drawText(best1, c2, yy2, paint);
                c.restore();
                c.drawText(bestPercent1, x * 7.0f, yy2, paint);
                yy2 += yy;
                c.drawText(StringRes.get(21) + " 2", x, yy2, paint);
                c.save();
                c.clipRect(c2, yy2 - Game.textSize, (float) (6.8 * x), (4.0f * Game.scale) + yy2);
                c.drawText(best2, c2, yy2, paint);
                c.restore();
                c.drawText(bestPercent2, x * 7.0f, yy2, paint);
                yy2 += yy;
                c.drawText(StringRes.get(21) + " 3", x, yy2, paint);
                c.save();
                c.clipRect(c2, yy2 - Game.textSize, (float) (6.8 * x), (4.0f * Game.scale) + yy2);
                c.drawText(best3, c2, yy2, paint);
                c.restore();
                c.drawText(bestPercent3, x * 7.0f, yy2, paint);
            } else {

                // Compact rows are labelled with strings 16 and 17, the same ids the toggle button
                // uses as text.
                yy2 += Game.textSize * 2;
                c.drawText(StringRes.get(16), x, yy2, paint);
                c.drawText(score1, c2, yy2, paint);
                c.drawText(percent1, x * 7.0f, yy2, paint);
                yy2 += yy;
                c.drawText(StringRes.get(17), x, yy2, paint);
                c.drawText(score2, c2, yy2, paint);
                c.drawText(percent2, x * 7.0f, yy2, paint);
                yy2 += Game.textSize * 2;
                c.drawText(StringRes.get(45), x, yy2, paint);
                yy2 += Game.textSize * 2;
                c.drawText(StringRes.get(16), x, yy2, paint);
                c.save();
                c.clipRect(c2, yy2 - Game.textSize, (float) (6.8 * x), (4.0f * Game.scale) + yy2);
                c.drawText(best1, c2, yy2, paint);
                c.restore();
                c.drawText(bestPercent1, x * 7.0f, yy2, paint);
                yy2 += yy;
                c.drawText(StringRes.get(17), x, yy2, paint);
                c.save();
                c.clipRect(c2, yy2 - Game.textSize, (float) (6.8 * x), (4.0f * Game.scale) + yy2);
                c.drawText(best2, c2, yy2, paint);
                c.restore();
                c.drawText(bestPercent2, x * 7.0f, yy2, paint);
            }

        } catch (Throwable th) {
            Game.logError("dSs_D", th.getMessage());
        }
    }

    @Override
    public void onClick(View v, int id) {
        try {
            // Id 16 switches to table 17 and the reverse; the button text follows the loaded
            // table, so a second click switches back.
            switch (id) {
                case 16:
                    ((ButtonView) v).setTextId(17);
                    loadStats(17);
                    break;
                case 17:
                    ((ButtonView) v).setTextId(16);
                    loadStats(16);
                    break;
            }
            // Repaints for any id, including ids other than 16 and 17, which load nothing.
            invalidate();
        } catch (Throwable th) {
            Game.logError("dSs_B", th.getMessage());
        }
    }

    /** Fills the text rows: played / won and win percentage (shown from 20 games on), plus saved best results. */
    private void loadStats(int index) {
        // In the full layout any index other than 16 reads the alt counters.
        try {
            if (!compact) {
                if (index == 16) {
                    score1 = MainActivity.gamesPlayed1 + " / " + MainActivity.gamesWon1;
                    // Integer percentage: 7 wins in 20 games gives 700 / 20 = "35 %". Below 20
                    // games the cell is empty, and the threshold also rules out dividing by zero.
                    if (MainActivity.gamesPlayed1 >= 20)
                        percent1 = (MainActivity.gamesWon1 * 100) / MainActivity.gamesPlayed1 + " %";
                    else
                        percent1 = "";
                    score2 = MainActivity.gamesPlayed2 + " / " + MainActivity.gamesWon2;
                    if (MainActivity.gamesPlayed2 >= 20)
                        percent2 = (MainActivity.gamesWon2 * 100) / MainActivity.gamesPlayed2 + " %";
                    else
                        percent2 = "";
                    score3 = MainActivity.gamesPlayed3 + " / " + MainActivity.gamesWon3;
                    if (MainActivity.gamesPlayed3 >= 20)
                        percent3 = (MainActivity.gamesWon3 * 100) / MainActivity.gamesPlayed3 + " %";
                    else
                        percent3 = "";
                    // bestRecords holds text/percent pairs: slots 0 to 5 for table 16, 6 and 7 for
                    // the first compact row, 8 to 13 for the other table, and 14 and 15 for the
                    // second compact row. With fewer than six fields the best strings keep their
                    // earlier values.
                    if (bestRecords.length >= 6) {
                        best1 = bestRecords[0];
                        bestPercent1 = bestRecords[1] + " %";
                        best2 = bestRecords[2];
                        bestPercent2 = bestRecords[3] + " %";
                        best3 = bestRecords[4];
                        bestPercent3 = bestRecords[5] + " %";
                    }
                } else {
                    score1 = MainActivity.altGamesPlayed1 + " / " + MainActivity.altGamesWon1;
                    if (MainActivity.altGamesPlayed1 >= 20)
                        percent1 = (MainActivity.altGamesWon1 * 100) / MainActivity.altGamesPlayed1 + " %";
                    else
                        percent1 = "";
                    score2 = MainActivity.altGamesPlayed2 + " / " + MainActivity.altGamesWon2;
                    if (MainActivity.altGamesPlayed2 >= 20)
                        percent2 = (MainActivity.altGamesWon2 * 100) / MainActivity.altGamesPlayed2 + " %";
                    else
                        percent2 = "";
                    score3 = MainActivity.altGamesPlayed3 + " / " + MainActivity.altGamesWon3;
                    if (MainActivity.altGamesPlayed3 >= 20)
                        percent3 = (MainActivity.altGamesWon3 * 100) / MainActivity.altGamesPlayed3 + " %";
                    else
                        percent3 = "";
                    // This table needs all 14 leading fields, because its pairs start at slot 8.
                    if (bestRecords.length >= 14) {
                        best1 = bestRecords[8];
                        bestPercent1 = bestRecords[9] + " %";
                        best2 = bestRecords[10];
                        bestPercent2 = bestRecords[11] + " %";
                        best3 = bestRecords[12];
                        bestPercent3 = bestRecords[13] + " %";
                    } else {
                        // Records that cover only the first table leave this table's best rows empty
                        best1 = bestPercent1 = best2 = bestPercent2 = best3 = bestPercent3 = "";
                    }
                }
            } else {
                // Compact percentages are not reset below 20 games; they keep the empty value from
                // the constructor, since the compact layout loads only once.
                score1 = MainActivity.compactGamesPlayed + " / " + MainActivity.compactGamesWon;
                if (MainActivity.compactGamesPlayed >= 20)
                    percent1 = (MainActivity.compactGamesWon * 100) / MainActivity.compactGamesPlayed + " %";
                score2 = MainActivity.compactAltGamesPlayed + " / " + MainActivity.compactAltGamesWon;
                if (MainActivity.compactAltGamesPlayed >= 20)
                    percent2 = (MainActivity.compactAltGamesWon * 100) / MainActivity.compactAltGamesPlayed + " %";
                // The two checks are separate, so a record with 8 to 15 fields fills only the
                // first best row.
                if (bestRecords.length >= 8) {
                    best1 = bestRecords[6];
                    bestPercent1 = bestRecords[7] + " %";
                }
                if (bestRecords.length >= 16) {
                    best2 = bestRecords[14];
                    bestPercent2 = bestRecords[15] + " %";
                }
            }
            // Repaints with the new strings, including the initial load from the constructor.
            invalidate();
        } catch (Throwable th) {
            Game.logError("dSs_Sd", th.getMessage());
        }
    }

}
