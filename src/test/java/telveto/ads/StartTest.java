/*
 * Opens each of the table's panels from its button and checks that back closes it. run advances
 * real time and the main looper together in 50 ms steps, so background work and posted animations
 * both progress; the other tests use it to wait. Native graphics mode gives text views real
 * measurements, so assertTextsWhole can detect a label cut short.
 */
package telveto.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tm.telveto.ai.ComputerPlayer;
import tm.telveto.ai.GameMenuView;
import tm.telveto.ui.ConfirmPanel;
import tm.telveto.ui.MainMenuPanel;
import tm.telveto.ui.SettingsView;
import tm.telveto.ui.StatsView;

/** The start: the table with its buttons, each opening its panel with its texts whole, back closing it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // measures the texts as drawn
public class StartTest {

    /**
     * Steps are whole 50 ms: run(400) is 8 steps, run(30) still one, run(0) none. The sleep gives
     * background threads real time while idleFor runs the main looper's tasks due in that time.
     */
    static void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** No one-line label of the panel on show ends in "...". */
    static void assertTextsWhole() {
        for (TextView v : PanelsTest.find(Game.gameView.openPanel(), TextView.class))
            assertFalse(v.getText().toString(), v.getLayout() != null && v.getLayout().getEllipsisCount(0) > 0);
    }

    @Test
    public void tableButtonsOpenPanelsAndBackClosesThem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Player table = Game.gameView;
        assertTrue(table instanceof ComputerPlayer);
        assertEquals("Player", table.seat1.getName());
        // Each button id is paired with the panel class at the same index.
        int[] ids = {59, 52, 57, 58};
        Class<?>[] panels = {GameMenuView.class, SettingsView.class, StatsView.class, MainMenuPanel.class};
        for (int i = 0; i < ids.length; i++) {
            table.onClick(null, ids[i]);
            run(400);
            assertTrue(panels[i].isInstance(table.openPanel()));
            assertTextsWhole();
            activity.onBackPressed();
            // Closing gets longer than opening before the panel must be gone.
            run(500);
            assertNull(table.openPanel());
        }
        // during a game, back asks first
        activity.showScreen(new ComputerPlayer(activity), "7_1_0_2_");
        activity.onBackPressed();
        run(400);
        assertTrue(Game.gameView.openPanel() instanceof ConfirmPanel);
        assertTextsWhole();
    }
}
