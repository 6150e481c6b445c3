/*
 * Builds the game's text input: one line centred vertically, or several lines starting at the top,
 * with light text on a dark background and a text size and padding taken from Game.textSize. Each
 * step of building, reading or setting the text is wrapped, so a failure is logged under a short
 * tag instead of thrown.
 */
package tm.telveto.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import telveto.ads.Game;

/**
 * A text input, light text on a dark background, one line or several.
 */
public class InputField extends EditText {

    public InputField(Context context, boolean singleLine) {
        super(context);
        try {
            setSingleLine(singleLine);
            setGravity(singleLine ? Gravity.CENTER_VERTICAL | Gravity.START : Gravity.TOP | Gravity.START);
            setTextColor(0xFFF0D8AA);
            setBackgroundColor(0xC0102010);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, Game.textSize);
            // The padding is a third of the text size, truncated: a Game.textSize of 40 gives 13
            // px on every side.
            int pad = (int) (Game.textSize / 3);
            setPadding(pad, pad, pad, pad);
        } catch (Throwable e) {
            Game.logError("iF_", e.getMessage());
        }
    }

    public String getValue() {
        try {
            return getText().toString();
        } catch (Throwable e) {
            Game.logError("iF_G", e.getMessage());
            // The caller gets an empty string in place of an exception.
            return "";
        }
    }

    public void setValue(String value) {
        try {
            setText(value);
        } catch (Throwable e) {
            Game.logError("iF_S", e.getMessage());
        }
    }
}
