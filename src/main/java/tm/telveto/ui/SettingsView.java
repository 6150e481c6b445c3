/*
 * Builds the settings panel inside a container inset by one unit, as a vertical list of option
 * rows, a name field, two selectors side by side, a spacer and a level bar. A click with tag 3
 * applies the choices: player name, card theme and a game mode taken from the fourth row, then
 * saves settings and notifies the game view. refresh asks each stored row, the name field and the
 * level bar to refresh or redraw.
 */
package tm.telveto.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import telveto.ads.GameHost;
import tm.telveto.common.LevelBar;
import tm.telveto.common.NameField;
import tm.telveto.common.OptionRow;
import tm.telveto.common.ThemeSelector;

public final class SettingsView extends SlidePanel {
    private NameField nameField;
    private LevelBar levelBar;
    private OptionRow optionOne, optionTwo, optionThree, optionFour;
    private ThemeSelector themeSelector;

    public SettingsView() {
        super(1);
        try {
            final float width = getWidth(), height = getHeight();
            final float unit = width / 9;

            final LinearLayout options = GameHost.addLinearLayout(GameHost.addContainer(this, unit, unit, width - 2 * unit, (float)(height - 1.5 * unit)), width - 2 * unit, true);
            // The first row is not kept in a field, so refresh does not reach it.
            GameHost.addOption(options, width - 2 * unit, (float)(1.2 * GameHost.buttonHeight), 1);
            optionOne = GameHost.addOption(options, width - 2 * unit, (float)(1.2 * GameHost.buttonHeight), 2);
            optionTwo = GameHost.addOption(options, width - 2 * unit, (float)(1.2 * GameHost.buttonHeight), 3);
            optionThree = GameHost.addOption(options, width - 2 * unit, (float)(1.2 * GameHost.buttonHeight), 4);
            // The fourth row is twice the button height tall, and its selection decides the game
            // mode on apply.
            optionFour = GameHost.addOption(options, width - 2 * unit, (float)(2 * GameHost.buttonHeight), 5);

            nameField = new NameField(7 * unit, (3 * unit));
            options.addView(nameField);

            final RelativeLayout subForm = GameHost.addRelativeLayout(options, 0, 0, 7 * unit, 3 * unit - GameHost.buttonHeight / 5, false);
            GameHost.addSelector(subForm, 0, 3 * unit - GameHost.buttonHeight / 5, 3 * unit - GameHost.buttonHeight / 5, 1);
            themeSelector = GameHost.addSelector(subForm, 3 * unit, 4 * unit, 3 * unit - GameHost.buttonHeight / 5, 2);
            // Empty layout one button height tall, leaving a gap above the level bar.
            GameHost.addRelativeLayout(options, 0, 0, 7 * unit, GameHost.buttonHeight, false);

            levelBar = new LevelBar(7 * unit, (float)(1.8 * unit));
            options.addView(levelBar);

        } catch (Throwable ex) {
            GameHost.logError("dO_", ex.getMessage());
        }
    }

    @Override
    public void onClick(final View sender, final int tag) {
        try {
            switch (tag) {
                case 3:
                    String name = nameField.getName();
                    // An empty name shows a message and returns before anything is stored, leaving
                    // every setting unchanged.
                    if (name.length() == 0) {
                        GameHost.showMessage(50, 1);
                        return;
                    }
                    GameHost.playerName = name;
                    if (GameHost.cardStyle != themeSelector.selected) {
                        // Only themes 0 to 3 are accepted, and any other selection keeps the
                        // current style. After reloading the images, the image of each of the
                        // first 36 cards is set to null.
                        if ((themeSelector.selected >= 0) && (themeSelector.selected < 4)) {
                            GameHost.cardStyle = themeSelector.selected;
                            GameHost.loadCardImages(getContext().getResources());
                            for (int i = 0; i < 36; i++)
                                GameHost.cards[i].setImage(null);
                        }
                    }

                    // Row selections 13, 14 and 15 map to modes 1, 2 and 3, and any other
                    // selection gives mode 0; choosing 14, for example, sets mode 2.
                    int idx = optionFour.getSelected(), mode = 0;
                    switch (idx) {
                        case 13: mode = 1; break;
                        case 14: mode = 2; break;
                        case 15: mode = 3; break;
                    }
                    GameHost.setGameMode(mode);
                    GameHost.saveSettings(getContext().getResources());

                    // The game view receives the raw row selection, not the mapped mode.
                    GameHost.gameView.onSettingsChanged(idx);
            }
        } catch (Throwable e) {
            GameHost.logError("dO_B", e.getMessage());
        }
    }

    @Override
    public void refresh() {
        try {
            if (optionOne != null)
                optionOne.refresh();

            if (optionTwo != null)
                optionTwo.refresh();

            if (optionThree != null)
                optionThree.refresh();

            if (optionFour != null)
                optionFour.refresh();

            if (nameField != null)
                nameField.invalidate();

            if (levelBar != null)
                levelBar.refresh();

        } catch (Throwable e) {
            GameHost.logError("dO_I", e.getMessage());
        }
    }
}
