/*
 * Builds an information and feedback panel (slot 2): a scrolling column of four icon rows with
 * text, a block of two joined strings, a feedback input two rows tall and a send button with id
 * 33. onDraw adds the launcher icon beside the app name and version. Pressing 33 first checks
 * connectivity, then on a worker thread sends the flattened feedback text to the server, clears
 * the input on success and shows a result message either way.
 */
package tm.telveto.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.net.URLEncoder;

import telveto.ads.GameHost;
import telveto.ads.R;
import tm.telveto.widget.InputField;
import tm.telveto.widget.StringRes;

public final class MainMenuPanel extends SlidePanel {

    public MainMenuPanel() {
        super(2);
        try {
            float cX, cY;
            // cX and cY are the full panel size and tX a ninth of the width. For a 720x640 panel,
            // tX is 80 and the scroll view sits at (120, 200), 560 wide and 400 tall.
            cX = getWidth();
            cY = getHeight();
            float tX = cX / 9;
            LinearLayout placeholder = GameHost.addListLayout(
                    GameHost.addScrollView(this, tX * 1.5f, tX * 2.5f, tX * 7, cY - tX * 3), tX * 7, true);

            GameHost.addVerticalSpace(placeholder, GameHost.rowHeight / 5);

            // Each icon row is rowHeight/3 + tX tall; its label starts 1.5 * tX in, just after the
            // icon, and is raised by 3 density units.
            RelativeLayout line_1 = GameHost.addRow(placeholder, 0, 0, tX * 7, GameHost.rowHeight / 3 + tX, false);
            GameHost.addImage(line_1, 0, 0, tX, tX, R.drawable.ico_andr, null, true);
            GameHost.addLabel(line_1, 1.5f * tX, (-3) * GameHost.density, 5.5f * tX,
                    (GameHost.rowHeight / 3 + tX), StringRes.get(53), 0, true);

            RelativeLayout line_2 = GameHost.addRow(placeholder, 0, 0, tX * 7.5f, GameHost.rowHeight / 3 + tX, false);
            GameHost.addImage(line_2, 0, 0, tX, tX, R.drawable.ico_btoo, null, true);
            GameHost.addLabel(line_2, 1.5f * tX, (-3) * GameHost.density, 5.5f * tX,
                    (GameHost.rowHeight / 3 + tX), StringRes.get(54), 0, true);

            RelativeLayout line_3 = GameHost.addRow(placeholder, 0, 0, tX * 7.5f, GameHost.rowHeight / 3 + tX, false);
            GameHost.addImage(line_3, 0, 0, tX, tX, R.drawable.ico_inet, null, true);
            GameHost.addLabel(line_3, 1.5f * tX, (-3) * GameHost.density, 5.5f * tX,
                    (GameHost.rowHeight / 3 + tX), StringRes.get(55), 0, true);

            // The fourth row is rowHeight + tX tall, while its label keeps the shorter height of
            // the other rows.
            RelativeLayout line_4 = GameHost.addRow(placeholder, 0, 0, tX * 7.5f, GameHost.rowHeight + tX, false);
            GameHost.addImage(line_4, 0, 0, tX, tX, R.drawable.ico_wifi, null, true);
            GameHost.addLabel(line_4, 1.5f * tX, (-3) * GameHost.density, 5.5f * tX,
                    (GameHost.rowHeight / 3 + tX), StringRes.get(56), 0, true);

            // The two strings are joined with a blank line between them in a single label.
            GameHost.addLabel(placeholder, 0, 0, tX * 7.5f, 0, StringRes.get(31) + "\r\n\r\n"
                    + StringRes.get(32), 0, false);

            GameHost.addVerticalSpace(placeholder, GameHost.rowHeight / 5);

            feedbackInput = GameHost.addInput(placeholder, tX * 0, 0,
                    tX * 6.5f, GameHost.rowHeight * 2, false);
            GameHost.addVerticalSpace(placeholder, GameHost.rowHeight / 5);

            GameHost.addButton(placeholder, this, 2 * tX, 0, 4.5f * tX, GameHost.rowHeight, 33, R.drawable.but1);

            GameHost.addVerticalSpace(placeholder, tX / 2);

        } catch (Throwable e) {
            GameHost.logError("dA_", e.getMessage());
        }
    }

    /**
     * The launcher icon is decoded once per panel and drawn on every onDraw.
     */
    private final Bitmap logo = BitmapFactory
            .decodeResource(getResources(), R.mipmap.ic_launcher);

    private InputField feedbackInput;

    @Override
    public void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);

            final Context context = getContext();
            // The version is read from PackageManager on each draw; if that lookup throws, the
            // text is skipped, but the background from super.onDraw is already drawn.
            final String app_ver = context.getString(R.string.app_name) + ",    v "
                    + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            // Integer division: a width of 720 gives 80.
            float cX = getWidth() / 9;

            bounds.set((int) cX, (int) cX, (int) (cX * 2.5), (int) (cX * 2.5));
            canvas.drawBitmap(logo, null, bounds, null);

            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(GameHost.textSize);
            paint.setColor(0xFFF0D8AA);
            // The text starts at 3.5 * cX, right of the logo that ends at 2.5 * cX. With cX 80 and
            // textSize 30, the baselines are 110 and 155.
            canvas.drawText(app_ver, cX * 3.5f, (int) (cX + GameHost.textSize), paint);
            canvas.drawText("Acme Softworks", cX * 3.5f, (int) (cX + GameHost.textSize * 2.5), paint);
        } catch (Throwable e) {
            GameHost.logError("dA_D", e.getMessage());
        }

    }

    @Override
    public void onClick(View v, int id) {
        try {
            switch (id) {
                case 33: {
                    // When offline, message 28 is shown and no thread is started.
                    if (GameHost.isOnline()) {
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    int messageId = 27;
                                    // CRLF is replaced before LF so each break becomes one space.
                                    // The text is not trimmed, and anything shorter than 5
                                    // characters is dropped without any message.
                                    final String text = (feedbackInput.getValue()
                                            .replace("\r\n", " ")).replace("\n", " ");
                                    if (text.length() >= 5) {
                                        // The text is URL-encoded as UTF-8 into the a1 query
                                        // parameter.
                                        String reply = GameHost
                                                .request("log.aspx?a0=feed&a1="
                                                        + URLEncoder.encode(text, "utf-8") + "&a2=a2");
                                        // Only the exact reply "00" counts as success and gives
                                        // message 26; any other reply, including an empty one,
                                        // leaves message 27.
                                        if (reply.length() > 0 && reply.equals("00")) {
                                            messageId = 26;
                                            // Clearing the input is posted to the main looper
                                            // because this code runs on the worker thread.
                                            final Handler handler = new Handler(getContext()
                                                    .getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        feedbackInput.setValue("");
                                                    } catch (Throwable e) {
                                                        GameHost.logError("dA_B3", e.getMessage());
                                                    }
                                                }
                                            });

                                        }
                                        GameHost.showMessage(messageId, 1);
                                    }
                                } catch (Throwable e) {
                                    GameHost.logError("dA_B2", e.getMessage());
                                }
                            }
                        }.start();
                    } else {
                        GameHost.showMessage(28, 1);
                    }
                    break;
                }
            }
        } catch (Throwable e) {
            GameHost.logError("dA_B", e.getMessage());
        }
    }
}
