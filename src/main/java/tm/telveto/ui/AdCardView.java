/*
 * Builds and runs a sliding card for one advertisement in one of six modes: a plain ad with
 * picture and text, a page ad with a rotated caption, a card promoting this app's own store page,
 * a centered Google Mobile Ads banner, a card assembled from an AppLovin native ad, or one from an
 * Appodeal native ad. Every constructor first runs the single-argument one, which fixes the mode
 * and the layout grid (unit is a ninth of the panel width) that all later placement uses. The mode
 * then steers onDraw, touch handling, openTarget and onHide. The action button, and in mode 4 any
 * touch, lead to openTarget, while the other button slides out the game's panel. Cleanup in mode 4
 * deletes the files in the directory remembered by setCacheDir.
 */
package tm.telveto.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeMediaView;

import java.io.File;
import java.net.URI;

import telveto.ads.GameHost;
import telveto.ads.R;
import tm.telveto.widget.ButtonView;
import tm.telveto.widget.StringRes;

/**
 * Slide panel that shows one ad card. The mode picks the layout in onDraw, the touch behaviour,
 * the action taken by openTarget and the cleanup in onHide.
 */
public final class AdCardView extends SlidePanel {
    /**
     * Shared by all cards; onHide of a mode 3 card destroys it when it is set.
     */
    public static com.google.android.gms.ads.NativeExpressAdView adView = null;
    public static com.applovin.sdk.AppLovinSdk appLovinSdk = null;
    /**
     * Shared by all cards; openTarget in mode 4 uses this static field rather than the
     * constructor's argument, and onHide in mode 4 clears it.
     */
    public static com.applovin.nativeAds.AppLovinNativeAd appLovinAd = null;
    /**
     * Picture drawn by onDraw in modes 0 to 2: the launcher icon in mode 2, otherwise the bitmap
     * passed in; null draws nothing.
     */
    private Bitmap image = null;
    /**
     * The button that opens the target; onClick compares the sender against it by identity, and
     * every other button closes the panel instead.
     */
    private ButtonView actionButton = null;
    /**
     * Target of openTarget in modes 0 to 2; it is opened only if a scheme precedes ://, so the
     * empty default opens nothing.
     */
    private String url = "";
    // Переменные и свойства для появляющихся нативных рекламных карточек:
    private RelativeLayout adContainer = null;
    /**
     * Panel size captured once in the constructor, plus unit, a ninth of the width, on which every
     * position is built.
     */
    private float width = 0, height = 0, unit = 0;
    /**
     * mediaWidth and mediaHeight size the video or picture area of modes 4 and 5; margin is 8 dp
     * converted to pixels.
     */
    private int mediaWidth = 0, mediaHeight = 0, margin = 0, mode = 0; // 0 - рекламное объявление, 1 - страничная реклама, 2 - нативный дизайн, 3 = баннер, 4 = собранный виджет, 5 - объявление Appodeal
    /**
     * Directory of the first downloaded AppLovin file, set only through setCacheDir; while empty,
     * onHide deletes nothing.
     */
    private String cacheDir = "";
    /**
     * Kept so onHide can unregister the container that was registered with it.
     */
    private NativeAd nativeAd = null;

    /**
     * Common setup run by every constructor: stores the mode and derives the grid from the size
     * the superclass gave. Example: width 900, height 1200, density 2 and button height 100 give
     * unit 100, margin 16, mediaWidth 900 − (100 + 32) = 768 and mediaHeight 1200 − (250 + 100 +
     * 48) = 802. Only mode 2 adds content here; any failure is only logged, so the card can appear
     * with parts missing.
     */
    public AdCardView(int m) {
        super(4);
        try {
            mode = m;
            width = getWidth();
            height = getHeight();
            unit = width / 9;
            margin = (int)(8 * GameHost.density);
            mediaWidth = (int)(width - (unit + margin * 2));
            mediaHeight = (int)(height - (unit * 2.5 + GameHost.buttonHeight + margin * 3));

            if (mode == 2) {
                // The icon is decoded to a 1.5-unit square, the same square onDraw fills for mode
                // 2 from unit to 2.5 units.
                image = GameHost.loadBitmap(getContext().getResources(), R.mipmap.ic_launcher, (int)(unit * 1.5), (int)(unit * 1.5));
                // Store page of this app's own package, opened by openTarget when the action
                // button is pressed.
                url = "market://details?id=" + getContext().getPackageName();

                GameHost.addLabel(this, unit * 3, unit, unit * 5, unit * 2, StringRes.get(40), 0, true);

                // Both buttons sit one unit above the bottom edge, each 2.5 units wide minus a
                // tenth of the button height, so they meet around x = 5.5 units with a gap of a
                // fifth of the button height.
                GameHost.addButton(this, this, 3 * unit, height - unit - GameHost.buttonHeight, (float)(unit * 2.5 - GameHost.buttonHeight / 10), GameHost.buttonHeight, 25, R.drawable.but1);
                actionButton = GameHost.addButton(this, this, (float)(5.5 * unit + GameHost.buttonHeight / 10), height - unit - GameHost.buttonHeight, (float)(unit * 2.5 - GameHost.buttonHeight / 10), GameHost.buttonHeight, 22, R.drawable.but2);
            }
        } catch (Throwable e) {
            GameHost.logError("dM_", e.getMessage());
        }
    }

    /**
     * Card for modes 0 and 1 with a supplied picture, message and link; the message layout depends
     * on the mode, while the two buttons are the same for both.
     */
    public AdCardView(int m, Bitmap bmp, String msg, String u) {
        this(m);
        try {
            url = u;
            image = bmp;

            switch (m) {
                case 0:
                    TextView tv = new TextView(getContext());
                    // Mode 0 puts the message in a 5-unit-wide container right of the picture,
                    // tall enough to run down to just above the buttons.
                    tv.setLayoutParams(new FrameLayout.LayoutParams((int)(5 * unit), FrameLayout.LayoutParams.WRAP_CONTENT));
                    tv.setText(msg);
                    tv.setTextColor(0xFFF0D8AA);
                    tv.setTypeface(Typeface.DEFAULT);
                    // Dividing the pixel size by density means the dip value renders at
                    // GameHost.textSize pixels.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, GameHost.textSize / GameHost.density);
                    GameHost.addContainer(this, 3 * unit, unit, 5 * unit, (float)(height - 2 * unit - 1.2 * GameHost.buttonHeight)).addView(tv);
                    break;
                case 1:
                    // The length passed as the label's width is height − unit − 1.2 button
                    // heights, because after rotation that width runs vertically.
                    TextView tvp = GameHost.addLabel(this, unit / 3, (float)(height - unit / 2 - 1.2 * GameHost.buttonHeight), (float)(height - unit - 1.2 * GameHost.buttonHeight), unit, msg, 1, true);
                    tvp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unit / 3 * 2 / GameHost.density);
                    tvp.setPivotX(0);
                    tvp.setPivotY(0);
                    // Rotating 270 degrees about the top-left corner turns the label so its text
                    // reads upward from its placed point near the bottom-left, just above the
                    // buttons.
                    tvp.setRotation(270);
                    break;
            }

            // Both buttons are 3.4 units wide, starting at 1.5 units and 5.1 units, which leaves
            // 0.2 unit between them.
            GameHost.addButton(this, this, (float)(1.5 * unit), height - unit / 2 - GameHost.buttonHeight, (float)(3.4 * unit), GameHost.buttonHeight, 25, R.drawable.but1);
            actionButton = GameHost.addButton(this, this, (float)(1.5 * unit + 3.6 * unit), height - unit / 2 - GameHost.buttonHeight, (float)(3.4 * unit), GameHost.buttonHeight, url.length() > 0 ? 22 : 1, R.drawable.but2);
        } catch (Throwable e) {
            GameHost.logError("dM_mi", e.getMessage());
        }
    }

    /**
     * Banner card (mode 3): the view is centered on the panel assuming a size of 300 by 250 dp; a
     * 900-pixel-wide panel at density 2 puts it at x = (900 − 600) / 2 = 150.
     */
    public AdCardView(com.google.android.gms.ads.NativeExpressAdView av) {
        this(3);
        try {
            // Добавляем эту рекламу в качестве части отображения:
            av.setX((getWidth() - (300 * GameHost.density)) / 2);
            av.setY((getHeight() - (250 * GameHost.density)) / 2);
            this.addView(av);
        } catch (Throwable e) {
            GameHost.logError("dM_Am", e.getMessage());
        }
    }

    /**
     * Card for an AppLovin native ad (mode 4): icon, title, a star image or description, then a
     * video or picture, then the two buttons. Icon and picture links are turned into file paths
     * with URI.getPath and decoded from there.
     */
    public AdCardView(final com.applovin.nativeAds.AppLovinNativeAd ad) {
        this(4);
        try {
            if ((ad.getIconUrl() != null) && (ad.getIconUrl().length() > 0)) { // Если нет иконки, то и места под нее не резервируем.
                setCacheDir(ad.getIconUrl()); // Запоминаем каталог скачанных файлов, чтобы удалить их после просмотра
                // Некоторые графические файлы нуждаются в предобработке перед визуализацией (масштабировании).
                Bitmap bmp = GameHost.decodeBitmap(new URI(ad.getIconUrl()).getPath(), (int)unit, (int)unit);
                if (bmp != null)
                    GameHost.addImage(this, unit / 2, unit / 2, unit, unit, 0, bmp, true);
            }
            if ((ad.getTitle() != null)) {
                final TextView t = GameHost.addLabel(this, unit * 2, (float)(0.3 * unit), (float)(width - 2.5 * unit), (float)(0.8 * unit), ad.getTitle(), 1, true);
                // Truncated to whole dip: with unit 100 and density 2, 0.55 × 100 / 2 = 27.5
                // becomes 27.
                t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(0.55 * unit / GameHost.density));
            }
            // Демонстрация рейтинга приложения (графикой):
            int resource = 0;
            // A rating of 0 counts as no rating. From 3 up, ratings round down to the nearest half
            // star: 4.3 gives star40, 5 or more star50, and anything under 3 leaves resource at 0
            // so the description is shown instead.
            if (ad.getStarRating() != 0) {
                float rating = ad.getStarRating();
                if (rating >= 5) {
                    resource = R.drawable.star50;
                } else if (rating >= 4.5f) {
                    resource = R.drawable.star45;
                } else if (rating >= 4.0f) {
                    resource = R.drawable.star40;
                } else if (rating >= 3.5f) {
                    resource = R.drawable.star35;
                } else if (rating >= 3.0f) {
                    resource = R.drawable.star30;
                }
            }
            if (resource > 0) {
                // The star strip keeps a 530 to 90 width-to-height ratio at 0.35 units high; with
                // unit 100 that is 35 pixels high and about 206 wide.
                GameHost.addImage(this, unit * 2, (float)(1.1 * unit), (float)(530 * (0.35 * unit)) / 90, (float)(0.35 * unit), resource, null, true);
            } else if (ad.getDescriptionText() != null) {
                TextView view = GameHost.addLabel(this, unit * 2, unit, (float)(width - 2.5 * unit), unit, ad.getDescriptionText(), 2, true);
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(0.35 * unit / GameHost.density));
            }

            View child = null; // Элемент показа видео создаётся только при наличии ссылки на видео
            if ((ad.getVideoUrl() != null) && (ad.getVideoUrl().length() > 0)) {
                child = new VideoView(getContext());
            }
            if (child != null) {
                // Recorded only if the icon did not already set the directory, since setCacheDir
                // keeps its first value.
                setCacheDir(ad.getVideoUrl());
                // Создаем системный контейнер для отображения интегрированного содержимого, устанавливаем ему обработчики событий для взаимодействия:
                child.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(mediaWidth, mediaHeight));
                child.layout(0, 0, mediaWidth, mediaHeight);
                // Placed inside the area onDraw frames from half a unit across and two units down,
                // inset by margin on both axes.
                child.setX(unit / 2 + margin);
                child.setY((int)(2 * unit + margin));
                this.addView(child);

                // Once prepared, the video plays at 30 percent volume on both channels without any
                // user input.
                MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mp != null) {
                            mp.setVolume(0.3f, 0.3f);
                            mp.start();
                        }
                    }
                };
                ((VideoView)child).setOnPreparedListener(preparedListener);
                ((VideoView)child).setVideoURI(Uri.parse(ad.getVideoUrl()));
            } else if (ad.getImageUrl() != null) { // Если передан не видео, то происходит попытка получить изображение
                setCacheDir(ad.getImageUrl());
                // Scaled to the media area and added at the same spot a video would take.
                Bitmap bmp = GameHost.decodeBitmap(new URI(ad.getImageUrl()).getPath(), mediaWidth, mediaHeight);
                if (bmp != null) {
                    GameHost.addImage(this, unit / 2 + margin, 2 * unit + margin, mediaWidth, mediaHeight, 0, bmp, true);
                }
            }

            String action = "";
            if (ad.getCtaText() != null) {
                action = ad.getCtaText();
            }

            // An ad without call-to-action text gets the default caption string instead.
            addButtons(action.length() == 0 ? StringRes.get(22) : action);
        } catch (Throwable e) {
            GameHost.logWarning("dM_Al", e.getMessage());
        }
    }

    /**
     * Card for an Appodeal ad. The container is registered with the SDK before the icon, title and
     * rating are added into it, and openTarget clicks this same container.
     */
    public AdCardView(NativeAd ad) {
        this(5);
        try {
            nativeAd = ad;
            // The container covers the whole card above the buttons, so the icon, title and rating
            // added into it all fall inside the area given to the SDK.
            adContainer = GameHost.addRelativeLayout(this, unit / 2, unit / 2, width - unit, height - (unit + GameHost.buttonHeight), true);
            ad.registerViewForInteraction(adContainer);

            Bitmap bmp = ad.getIcon();
            if (bmp != null)
                GameHost.addImage(adContainer, unit / 2, unit / 2, unit, unit, 0, bmp, true);

            if ((ad.getTitle() != null)) {
                final TextView t = GameHost.addLabel(adContainer, unit * 2, (float)(0.3 * unit), (float)(width - 2.5 * unit), (float)(0.8 * unit), ad.getTitle(), 1, true);
                t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(0.55 * unit / GameHost.density));
            }

            // Демонстрация рейтинга приложения (графикой):
            int resource = 0;
            // Same mapping from rating to star image as in the AppLovin card.
            if (ad.getRating() != 0) {
                float rating = ad.getRating();
                if (rating >= 5) {
                    resource = R.drawable.star50;
                } else if (rating >= 4.5f) {
                    resource = R.drawable.star45;
                } else if (rating >= 4.0f) {
                    resource = R.drawable.star40;
                } else if (rating >= 3.5f) {
                    resource = R.drawable.star35;
                } else if (rating >= 3.0f) {
                    resource = R.drawable.star30;
                }
            }
            if (resource > 0) {
                GameHost.addImage(adContainer, unit * 2, (float)(1.1 * unit), (float)(530 * (0.35 * unit)) / 90, (float)(0.35 * unit), resource, null, true);
            } else if (ad.getDescription() != null) {
                TextView view = GameHost.addLabel(adContainer, unit * 2, unit, (float)(width - 2.5 * unit), unit, ad.getDescription(), 2, true);
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(0.35 * unit / GameHost.density));
            }

            View child = null;
            if (ad.containsVideo()) { // Если объявление имеет видеофайл, то вставляем не изображение, а видео
                child = new NativeMediaView(getContext());
            }
            // The media view or image is added to the panel itself, not to the registered
            // container, at the same spot as in mode 4.
            if (child != null) {
                // The SDK receives the media view before it is sized and added.
                ad.setNativeMediaView((NativeMediaView)child);
                // Создаем системный контейнер для отображения интегрированного содержимого, устанавливаем ему обработчики событий для взаимодействия:
                child.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(mediaWidth, mediaHeight));
                child.layout(0, 0, mediaWidth, mediaHeight);
                child.setX(unit / 2 + margin);
                child.setY((int)(2 * unit + margin));
                this.addView(child);
            } else if (ad.getImage() != null) {
                GameHost.addImage(this, unit / 2 + margin, 2 * unit + margin, mediaWidth, mediaHeight, 0, ad.getImage(), true);
            }

            String action = "";
            if (ad.getCallToAction() != null) {
                action = ad.getCallToAction();
            }

            addButtons(action.length() == 0 ? StringRes.get(22) : action);
        } catch (Throwable e) {
            GameHost.logWarning("dM_Al", e.getMessage());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);

            switch (mode) {
                case 0: // Если переданное изображение отлично от нуля, показываются граница и само изображение:
                    if (image != null) {
                        // Mode 0 insets the picture by a sixth of the button height inside a frame
                        // spanning unit to 2.5 units on both axes.
                        bounds.set((int)(unit + GameHost.buttonHeight / 6), (int)(unit + GameHost.buttonHeight / 6), (int)(2.5 * unit - GameHost.buttonHeight / 6), (int)(2.5 * unit - GameHost.buttonHeight / 6));
                        canvas.drawBitmap(image, null, GameHost.fitRect(bounds, image.getWidth(), image.getHeight()), null);
                        GameHost.drawFrame(unit, unit, (float)(2.5 * unit), (float)(2.5 * unit), canvas, bounds);
                    }
                    break;
                case 1:
                    if (image != null) {
                        // Mode 1 fills the card right of the rotated caption, from 1.5 units
                        // across to half a unit before the right edge and down to just above the
                        // buttons, inset by a fifth of the button height.
                        bounds.set((int)(unit * 1.5 + GameHost.buttonHeight / 5), (int)(unit + GameHost.buttonHeight / 5), (int)(width - unit / 2 - GameHost.buttonHeight / 5), (int)(height - unit / 2 - 1.2 * GameHost.buttonHeight));
                        canvas.drawBitmap(image, null, GameHost.fitRect(bounds, image.getWidth(), image.getHeight()), null);
                        GameHost.drawFrame((float)(unit * 1.5), unit, width - unit / 2, (float)(height - unit / 2 - 1.1 * GameHost.buttonHeight), canvas, bounds);
                    }
                    break;
                case 2: // Для нативного дизайна всё еще проще:
                    if (image != null) {
                        bounds.set((int)unit, (int)unit, (int)(2.5 * unit),  (int)(2.5 * unit));
                        // Mode 2 stretches the icon to the square with no frame and no fitting.
                        canvas.drawBitmap(image, null, bounds, null);
                    }
                    break;
                case 3: // Баннер
                    // On a panel 320 dp wide or narrower no frame is drawn around the banner.
                    if (!(width <= 320 * GameHost.density))
                        GameHost.drawFrame(unit / 2, unit / 2, width - unit / 2, height - unit / 2, canvas, bounds);
                    break;
                case 4: // Если нужно показать собранный вручную виджет:
                    // Frames the media area from two units down to margin above the buttons, where
                    // modes 4 and 5 place their video or picture.
                    GameHost.drawFrame(unit / 2, unit * 2, width - unit / 2, height - (unit / 2 + GameHost.buttonHeight + margin), canvas, bounds);
                    break;
                case 5: // Если нужно показать объявление Appodeal:
                    GameHost.drawFrame(unit / 2, unit * 2, width - unit / 2, height - (unit / 2 + GameHost.buttonHeight + margin), canvas, bounds);
                    break;
            }
        } catch (Throwable e) {
            GameHost.logWarning("dM_D", e.getMessage());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        try {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    switch (mode) {
                        case 4:
                            // Касание карточки AppLovin открывает цель рекламы
                            openTarget();
                            break;
                    }
                    break;
            }
        } catch (Throwable ex) {
            GameHost.logWarning("G_T", ex.getMessage());
        }
        return true;
    }

    @Override
    public void onClick(final View sender, final int tag) {
        try {
            // Only the action button opens the target. Any other button slides out
            // gameView.panel, which is the game's ad panel and not necessarily this card.
            if (actionButton == sender) {
                openTarget();
            } else if ((GameHost.gameView != null) && (GameHost.gameView.panel != null)) {
                // Иначе закрываем рекламную панель:
                GameHost.gameView.panel.slide(false);
            }
        } catch (Throwable e) {
            GameHost.logWarning("dM_B", e.getMessage());
        }
    }

    @Override
    public void onHide() {
        try {
            switch (mode) {
                case 3:
                    if (adView != null)
                        adView.destroy();
                    break;
                case 4:
                    if (appLovinAd != null)
                        appLovinAd = null;
                    if (cacheDir.length() > 0) {
                        // Each entry directly inside the remembered directory is deleted; the
                        // directory itself is left in place.
                        File dir = new File(cacheDir);
                        if (dir.isDirectory()) {
                            File[] list = dir.listFiles();
                            for (File item : list) { // Удаляем все файлы, которые были скачаны для родительского файла при получении рекламы
                                item.delete();
                            }
                        }
                    }
                    break;
                case 5:
                    if (nativeAd != null)
                        nativeAd.unregisterViewForInteraction();
                    break;
            }
        } catch (Throwable e) {
            GameHost.logWarning("dM_oC", e.getMessage());
        }
    }

    /**
     * Opens the ad target for the current mode; every failure is caught and logged.
     */
    private void openTarget() {
        try {

            switch (mode) {
                case 0:
                case 1:
                case 2: // Открываем ссылку, при неудаче - через веб-адрес магазина:
                    // The link needs a scheme before ://, so an empty url or one starting with ://
                    // is ignored.
                    if ((url.length() != 0) && (url.indexOf("://") > 0)) {
                        try {
                            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            // The link is logged without its scheme.
                            GameHost.logEvent("link","dM_OB_1", url.substring(url.indexOf("://") + 3));
                        } catch (Throwable e) {
                            try {
                                // Fallback when opening the link fails: the first nine characters,
                                // the length of the market scheme with its ://, are dropped and
                                // the rest is appended to the store's web address. For the mode 2
                                // link this carries over the details query built in the
                                // constructor.
                                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + url.substring(9))));
                                GameHost.logEvent("link","dM_OB_2", url.substring(url.indexOf("://") + 3));
                            } catch (Throwable t) {
                                GameHost.logError("dM_Dc2", t.getMessage());
                            }
                        }
                    }
                    break;
                case 4: // Переход по объявлению AppLovin:
                    // The static appLovinAd is used; when it is null the click is only logged.
                    if (appLovinAd == null) {
                        GameHost.logWarning("dM_Dc", "aL_ad");
                        return;
                    } else {
                        appLovinAd.launchClickTarget(getContext());
                    }
                    break;
                case 5:
                    adContainer.performClick(); // Нажатие обрабатывает контейнер, зарегистрированный в Appodeal
                    break;
            }
        } catch (Throwable e) {
            GameHost.logWarning("dM_Dc", e.getMessage());
        }
    }

    /**
     * Adds the close and action buttons across the bottom, each just under half the width.
     * Example: width 900, unit 100 and button height 100 place the close button from 50 to 440 and
     * the action button from 460 to 850, half a unit from each edge and a fifth of the button
     * height apart.
     */
    private void addButtons(String text) {
        try {
            // Кнопки закрытия и перехода:
            GameHost.addButton(this, this, unit / 2, height - (unit / 2 + GameHost.buttonHeight), width / 2 - (unit / 2 + GameHost.buttonHeight / 10), GameHost.buttonHeight, 25, R.drawable.but1);
            actionButton = GameHost.addButton(this, this, width / 2 + GameHost.buttonHeight / 10, height - (unit / 2 + GameHost.buttonHeight), width / 2 - (unit / 2 + GameHost.buttonHeight / 10), GameHost.buttonHeight, 1, R.drawable.but2);
            // An empty text leaves the caption that addButton set.
            if (text.length() > 0)
                actionButton.setCaption(text);
         } catch (Throwable e) {
            GameHost.logWarning("dM_Db", e.getMessage());
        }
    }

    /**
     * Records the directory of a downloaded file on the first call only; later calls keep that
     * value. The path is cut at its last slash or backslash, so a URI whose path is
     * /cache/ad/icon.png gives /cache/ad. The scan stops before index 0, so a path with no
     * separator after its first character is kept whole; an unparseable URI is only logged and
     * leaves the field empty.
     */
    private void setCacheDir(String url) {
        try { // Запоминаем каталог первого скачанного файла
            if (cacheDir.length() <= 0) {
                cacheDir = new URI(url).getPath();
                for (int i = cacheDir.length() - 1; i > 0; i--) {
                    if ((cacheDir.charAt(i) == '/') || (cacheDir.charAt(i) == '\\')) {
                        cacheDir = cacheDir.substring(0, i);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            GameHost.logWarning("dM_Dp", e.getMessage());
        }
    }
}
