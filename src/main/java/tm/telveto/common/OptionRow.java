/*
 * Shows one setting as a label, picked from LABELS by kind, and a button beside it on the right.
 * Kinds 1..4 give their button no listener, and getSelected reads their value through
 * ButtonView.settingValue. Kind 5 makes the row the button's listener, cycles a private choice on
 * each tap and reports that choice until it is applied elsewhere.
 */
package tm.telveto.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telveto.ads.Game;
import tm.telveto.widget.ButtonView;
import tm.telveto.widget.StringRes;

/**
 * One setting: its name and a button. Kinds 1..4 (game type, auto restart, hints, level) step
 * the setting at once; kind 5 (players) keeps its choice 13/14/15 until the panel's OK applies it.
 */
public class OptionRow extends RelativeLayout implements Game.ClickListener {

    private static final int[] LABELS = {0, 47, 48, 49, 21, 20};
    private final int kind;
    private int choice = 13;
    private ButtonView button;

    public OptionRow(Context context, float w, float h, int kind) {
        super(context);
        this.kind = kind;
        try {
            TextView label = Game.addLabel(this, 0, 0, w * 0.45f, h, StringRes.get(LABELS[kind]), 0, true);
            label.setGravity(Gravity.CENTER_VERTICAL);
            // bh keeps the button no taller than the row, and (h - bh) / 2 centres it vertically.
            float bh = Math.min(h, Game.buttonHeight);
            if (kind == 5) {
                // 4 players map to 15, 3 to 14 and any other count to 13.
                choice = Game.playerCount == 4 ? 15 : (Game.playerCount == 3 ? 14 : 13);
                button = Game.addButton(this, this, w * 0.45f, (h - bh) / 2, w * 0.55f, bh, choice, 0);
            } else
                button = Game.addButton(this, null, w * 0.45f, (h - bh) / 2, w * 0.55f, bh, kind);
        } catch (Throwable e) {
            Game.logError("oR_", e.getMessage());
        }
    }

    /** Kind 5: the next choice, 13 -> 14 -> 15 -> 13. */
    @Override
    public void onClick(View v, int id) {
        try {
            // choice wraps after 15, so it always stays in 13..15, and setState shows the new
            // value.
            choice = choice >= 15 ? 13 : choice + 1;
            button.setState(choice);
        } catch (Throwable e) {
            Game.logError("oR_B", e.getMessage());
        }
    }

    /** Kind 5: the chosen string id (13..15); other kinds: the setting's value. */
    public int getSelected() {
        return kind == 5 ? choice : ButtonView.settingValue(kind);
    }

    /** Shows the setting again; kind 5 keeps its pending choice. */
    public void refresh() {
        try {
            button.refresh();
        } catch (Throwable e) {
            Game.logError("oR_R", e.getMessage());
        }
    }
}
