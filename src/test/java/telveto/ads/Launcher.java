/*
 * Drives the real app from the command line. run fills an Intent from the extras property, starts
 * MainActivity and then runs each step on the main looper in order. Taps and drags are sent to the
 * window's decor view, typed text goes to the focused or first EditText, and shots draw the decor
 * into a PNG. After every step the looper is drained and any new toast is printed, and only log
 * lines tagged Game reach the output.
 */
package telveto.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app and runs steps on it. Not a test: left out of `mvn test`, started with
 * mvn -B -q test -Dtest=Launcher -Dsteps="wait:1500;shot:target/start.png" -Dextras="key=value,..."
 * Steps (separated by ;): tap:X,Y  drag:X1,Y1,X2,Y2  type:TEXT  back  restart  wait:MS  shot:FILE.png
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * Replaced by restart, so the helper methods always act on the current activity.
     */
    private Activity activity;
    /**
     * The toast count already printed, used to spot new toasts.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        // only the app's own log lines (tag "Game")
        ShadowLog.stream = new PrintStream(System.out, true) {
            @Override
            public void println(String s) {
                // ShadowLog lines have the form level/tag: message. Only those with the tag Game
                // pass, and (?s) lets a message span several lines.
                if (s != null && s.matches("(?s)(.* )?./Game: .*")) super.println(s);
            }

            @Override
            public void println(Object o) {
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Each comma-separated key=value becomes a string extra. The key is trimmed but the value
        // is not, and entries with no '=' or an empty key are skipped: " port=5000" gives key
        // "port" and value "5000".
        for (String kv : System.getProperty("extras", "").split(",")) {
            int i = kv.indexOf('=');
            if (i > 0) intent.putExtra(kv.substring(0, i).trim(), kv.substring(i + 1));
        }
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the work queued during startup before the first step.
        shadowOf(Looper.getMainLooper()).idle();
        String steps = System.getProperty("steps", "");
        if (steps.trim().isEmpty()) steps = "wait:1500;shot:target/start.png";
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("STEP " + step);
            // Splits only at the first colon, so an argument may itself contain colons, as text to
            // type can.
            int c = step.indexOf(':');
            String cmd = c < 0 ? step : step.substring(0, c);
            String arg = c < 0 ? "" : step.substring(c + 1);
            switch (cmd) {
                case "tap": {
                    String[] xy = arg.split(",");
                    tap(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
                    break;
                }
                case "drag": {
                    String[] p = arg.split(",");
                    drag(Float.parseFloat(p[0].trim()), Float.parseFloat(p[1].trim()), Float.parseFloat(p[2].trim()), Float.parseFloat(p[3].trim()));
                    break;
                }
                case "type": {
                    View f = activity.getCurrentFocus();
                    // Uses the focused EditText if there is one, else the first one found
                    // depth-first in the window.
                    EditText e = f instanceof EditText ? (EditText) f : findEditText(decor());
                    if (e == null) System.out.println("  no text field");
                    else {
                        e.requestFocus();
                        // Appends, so the field keeps any text it already had.
                        e.append(arg);
                    }
                    break;
                }
                case "restart":
                    // the app closed and started again; settings and statistics stay
                    activity.finish();
                    // Rebuilt with the same intent and extras.
                    activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
                    break;
                case "back":
                    activity.onBackPressed();
                    break;
                case "wait":
                    // Sleeps in real time while moving the looper's clock 50 ms per round, so
                    // timed animations and posts run. Toasts are printed as they appear.
                    long end = System.currentTimeMillis() + Long.parseLong(arg.trim());
                    while (System.currentTimeMillis() < end) {
                        Thread.sleep(50);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                        printToast();
                    }
                    break;
                case "shot":
                    shot(arg.trim());
                    break;
                default:
                    System.out.println("  unknown step");
            }
            // Runs whatever the step posted before the next step and the toast check.
            shadowOf(Looper.getMainLooper()).idle();
            printToast();
        }
    }

    private View decor() {
        return activity.getWindow().getDecorView();
    }

    private void tap(float x, float y) {
        // A press and release at the same point, 50 ms apart.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        decor().dispatchTouchEvent(down);
        decor().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** A finger moved from x1,y1 to x2,y2 (scrolls a panel). */
    private void drag(float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        decor().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Ten evenly spaced moves, 20 ms apart. A drag from 0,0 to 100,0 passes x = 10, 20, … 100,
        // and the finger lifts at 300 ms.
        for (int i = 1; i <= 10; i++)
            decor().dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        decor().dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private static EditText findEditText(View v) {
        // Depth-first, so a field nested earlier in the tree wins over a later sibling.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private void printToast() {
        int n = ShadowToast.shownToastCount();
        // Only the latest text is printed, so two toasts between checks show as one.
        if (n != toasts) {
            toasts = n;
            System.out.println("TOAST: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void shot(String name) throws Exception {
        View d = decor();
        // Before the first layout the decor has no size, so the display size is used instead.
        int w = d.getWidth() > 0 ? d.getWidth() : d.getResources().getDisplayMetrics().widthPixels;
        int h = d.getHeight() > 0 ? d.getHeight() : d.getResources().getDisplayMetrics().heightPixels;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(bmp));
        File f = new File(name);
        // Creates missing parent folders, so a path such as target/start.png works on a clean
        // build.
        if (f.getAbsoluteFile().getParentFile() != null) f.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + f.getPath() + " " + w + "x" + h);
    }
}
