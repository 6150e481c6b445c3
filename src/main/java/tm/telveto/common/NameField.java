/*
 * Collects the player's name. The constructor lays out a label, an input prefilled from
 * Game.playerName and an OK button with id 3, with the field as the button's listener. onClick
 * hands the tap to whatever ButtonView.panelOf finds for this field, and getName returns the
 * entered text trimmed.
 */
package tm.telveto.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import telveto.ads.Game;
import telveto.ads.R;
import tm.telveto.widget.ButtonView;
import tm.telveto.widget.InputField;
import tm.telveto.widget.StringRes;

/**
 * The player's name: a label, the input holding Game.playerName and an OK button that reports id
 * 3 to the panel that holds this field.
 */
public class NameField extends RelativeLayout implements Game.ClickListener {

    private InputField input;

    public NameField(float w, float h) {
        super(Game.gameView.getContext());
        try {
            setLayoutParams(new ViewGroup.LayoutParams((int) w, (int) h));
            // The label takes 1.6 text heights; input and button share the rest, at most 1.2
            // button heights tall.
            float top = Game.textSize * 1.6f, ih = Math.min(h - top, Game.buttonHeight * 1.2f);
            Game.addLabel(this, 0, 0, w, top, StringRes.get(29), 0, true);
            input = Game.addInput(this, 0, top, w * 0.68f, ih, true);
            input.setValue(Game.playerName);
            // The input spans 68% of the width and the button starts at 72%, leaving 4% between
            // them.
            ButtonView ok = Game.addButton(this, this, w * 0.72f, top, w * 0.28f, ih, 3, R.drawable.but2);
            ok.setLabel(StringRes.get(41));
        } catch (Throwable e) {
            Game.logError("nF_", e.getMessage());
        }
    }

    /** The OK button's tap goes to the enclosing panel. */
    @Override
    public void onClick(View v, int id) {
        try {
            Game.ClickListener panel = ButtonView.panelOf(this);
            if (panel != null)
                panel.onClick(v, id);
        } catch (Throwable e) {
            Game.logError("nF_B", e.getMessage());
        }
    }

    public String getName() {
        try {
            return input.getValue().trim();
        } catch (Throwable e) {
            Game.logError("nF_N", e.getMessage());
            // Also reached when the constructor failed before input was set.
            return "";
        }
    }
}
