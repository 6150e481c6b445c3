/*
 * Looks up the game's texts by index in the string array R.array.strings. The array is loaded on
 * the first call and kept in a static field for all later calls.
 */
package tm.telveto.widget;

import android.content.Context;

import telveto.ads.Game;
import telveto.ads.R;

/**
 * The game's texts: item id of the string array R.array.strings, read once through the table's
 * context or, before there is a table, through the one MainActivity sets.
 */
public final class StringRes {

    public static Context context = null;
    public static int languageIndex = 0;
    /** languages[i][0] is the code of language i. */
    public static String[][] languages = {{"en"}};

    private static String[] strings = null;

    public static String get(int id) {
        try {
            // If the load fails, for example because neither context is set yet, strings stays
            // null and the next call tries again.
            if (strings == null) {
                Context c = Game.gameView != null ? Game.gameView.getContext() : context;
                strings = c.getResources().getStringArray(R.array.strings);
            }
            // An id below zero or past the end gives an empty string, never an exception.
            return (id >= 0 && id < strings.length) ? strings[id] : "";
        } catch (Throwable e) {
            Game.logError("sR_", e.getMessage());
            return "";
        }
    }
}
