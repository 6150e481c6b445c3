/*
 * Asks the game server what to show and turns the reply into a panel that slides into the game
 * view. loadGallery fetches the reply on a background thread and routes it: a count opens a
 * gallery panel, a promo goes to showPromo for parsing, and anything else goes to dispatchPromo,
 * which picks an AdMob, AppLovin or Appodeal native ad by prefix. Every path waits on a background
 * thread until Game.gameView.busy clears, then posts to the main looper to assign
 * Game.gameView.panel and call slide(true). Loaded ad objects are kept in static AdCardView
 * fields, and failures are caught and logged under short tags rather than thrown.
 */
package telveto.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.Native;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoOptions;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import tm.telveto.widget.StringRes;
import tm.telveto.ui.AdCardView;
import tm.telveto.ui.GalleryPanel;

/**
 * Every member is static, and the class keeps no state of its own; results go into AdCardView's
 * static fields and Game.gameView.panel.
 */
final class AdLoader {

/**
 * Posts the work to the main looper, because loadGallery calls it from a background thread and the
 * loaders create views and SDK objects. Only the adMob_ branch passes on the rest of the message.
 * For apLov_ and aDeal_ the rest is ignored, and an unknown prefix does nothing.
 */
public static void dispatchPromo(final String message) {
    final Handler h = new Handler(Game.gameView.getContext().getMainLooper());
    h.post(new Runnable() {
        public void run() {                              try {
            if (message.startsWith("adMob_"))
                loadAdMob(message.substring(6));
            else if (message.startsWith("apLov_"))
                loadAppLovin();
            else if (message.startsWith("aDeal_"))
                loadAppodeal();
        } catch (Throwable e) {
            Game.log("r_G", e.getMessage());
        }
        }
    });
}

/**
 * Expects an application id and an ad unit id joined by the first underscore. For example, A_B_C
 * gives application A and unit B_C, because the unit takes everything after that underscore. An
 * empty string, a leading underscore or an empty unit logs a tag and returns before the SDK is
 * touched.
 */
private static void loadAdMob (String sKeys) {
    try {                                                               if (sKeys.length() == 0) return;
        int i = sKeys.indexOf("_");
        if (i <= 0) { Game.log("r_AM", "ind_0"); return; }
        final String idApp = sKeys.substring(0, i);
        if (idApp.length() == 0) { Game.log("r_AM", "sApp"); return; }
        final String idSlot = sKeys.substring(i+1);
        if (idSlot.length() == 0) { Game.log("r_AM", "sUni"); return; }
        final Context context = Game.gameView.getContext();
    // The view is built one second after initialization is requested, on the main looper, rather
    // than right away.
    MobileAds.initialize(context, idApp);
    Handler h = new Handler(context.getMainLooper());
    h.postDelayed(new Runnable() {                      public void run() {
        try {
            // Kept in a static field so that the listener and the later Runnable use the same
            // view; each call replaces the previous one.
            AdCardView.adView = new NativeExpressAdView(context);
            if (AdCardView.adView == null) {
                Game.log("r_AM", "adAM"); return;
            }
            AdCardView.adView.setAdUnitId(idSlot);
            AdCardView.adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            // Video ads start with sound on.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
            AdCardView.adView.setVideoOptions(videoOptions);
            AdCardView.adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The load callback only starts a thread. That thread checks busy every half
                    // second, so the main thread is never blocked while the game is occupied, then
                    // hands back to the main looper after 100 ms.
                    new Thread() {
                        public void run() {
                            try {
                                while (Game.gameView.busy) {
                                    try { Thread.sleep(500); } catch (Throwable e) { }
                                }
                                final Handler h = new Handler(context.getMainLooper());
                                h.postDelayed(new Runnable() {
                                    public void run() {
                                        // Removing the listener first means a later load on this
                                        // view cannot create a second panel.
                                        try {                                       AdCardView.adView.setAdListener(null);
                                            // Replaces whatever panel is open without checking it;
                                            // only showPromo refuses when a panel already exists.
                                            Game.gameView.panel = new AdCardView(AdCardView.adView);
                                            Game.gameView.panel.slide(true);
                                            ((MainActivity)Game.gameView.getContext()).playSound(R.raw.rotation);
                                        } catch (Throwable e) {
                                            Game.log("r_AM4", e.getMessage());
                                        }
                                    }
                                }, 100);
                            } catch (Throwable e) {
                                Game.logError("r_AM2", e.getMessage());
                            }
                        }
                    }.start();
                }
                @Override
                public void onAdFailedToLoad(int code) {
                    // Unit ids over 30 characters are logged only from index 27 on; for example, a
                    // 38-character id logs its last 11 characters.
                    Game.log("r_AM3", "onAdFailedToLoad_code_"+code+"_"+(idSlot.length() > 30? idSlot.substring(27):idSlot));
                }
                // The remaining events do nothing; only a successful or failed load drives this
                // path.
                @Override
                public void onAdClosed()             { }
                @Override
                public void onAdLeftApplication()    { }
                @Override
                public void onAdOpened()             { }
                @Override
                public void onAdClicked()            { }
                @Override
                public void onAdImpression()         { }
            });
            // Starts the load with a default request, and the outcome arrives in the listener
            // above.
            AdCardView.adView.loadAd((new AdRequest.Builder()).build());
        } catch (Throwable e2) {
            Game.log("r_AM3", e2.getMessage());
        }
        }
    }, 1000);
    } catch (Throwable e1) {
        Game.log("r_AM1", e1.getMessage());
    }
}

private static void loadAppLovin () {
    try {
        // The SDK instance is kept in a static field next to the loaded ad. Exactly one native ad
        // is requested.
        AdCardView.appLovinSdk = AppLovinSdk.getInstance(Game.gameView.getContext());
        AdCardView.appLovinSdk.getNativeAdService().loadNativeAds
        (1,
        new AppLovinNativeAdLoadListener() {
            @Override
            public void onNativeAdsLoaded(final List<AppLovinNativeAd> arr) {
                // An empty list logs and stops; when several ads arrive, only the first is used.
                if (arr.size() == 0) {
                    Game.log("r_AL5", "arr.size");     return;
                }
                AdCardView.appLovinAd = arr.get(0);
                if (AdCardView.appLovinAd == null) {
                    Game.log("r_AL4", "adAL");  return;
                }
                // The impression is recorded as soon as the ad loads, before the thread below
                // waits for busy to clear and before the panel is shown.
                AdCardView.appLovinAd.trackImpression();
                // Same wait-then-post pattern as the AdMob path, but posted with no delay.
                new Thread() {
                    public void run() {
                        try {
                            while (Game.gameView.busy) {
                                try { Thread.sleep(500); } catch (Throwable e) { }
                            }
                            final Handler h = new Handler(Game.gameView.getContext().getMainLooper());
                            h.post(new Runnable() {
                                public void run() {
                                    try {
                                        Game.gameView.panel = new AdCardView(AdCardView.appLovinAd);
                                        Game.gameView.panel.slide(true);
                                        ((MainActivity)Game.gameView.getContext()).playSound(R.raw.rotation);
                                    } catch (Throwable e) {
                                        Game.log("r_AL3", e.getMessage());
                                    }
                                }
                            });
                        } catch (Throwable e) {
                            Game.logError("r_AL2", e.getMessage());
                        }
                    }
                }.start();
            }
            @Override
            public void onNativeAdsFailedToLoad(int e) {
                // Code 204 is logged as NO FILL and any other code as NO AD, under different tags.
                if (e == 204)      Game.log("r_AL3", "NO FILL");
                else               Game.log("r_AL2", "NO AD");
            }
        });
    } catch (Throwable e) {
        Game.log("r_AL", e.getMessage());
    }
}

private static void loadAppodeal () {                           String sKey;
    try {
        // The app key is chosen by index 0 to 3. Any other value logs def and returns before
        // Appodeal is configured or initialized.
        switch (Game.adNetworkIndex()) {
            case 0:  sKey = "YOUR_APPODEAL_APP_KEY_0";  break;
            case 1:  sKey = "YOUR_APPODEAL_APP_KEY_1";  break;
            case 2:  sKey = "YOUR_APPODEAL_APP_KEY_2";  break;
            case 3:  sKey = "YOUR_APPODEAL_APP_KEY_3";  break;
            default: Game.log("r_Ad", "def");    return;
        }
        final Activity context = (Activity)Game.gameView.getContext();
        // Icons are cached automatically with the ad, but media is not.
        Appodeal.setAutoCacheNativeIcons(true);                          Appodeal.setAutoCacheNativeMedia(false);
        Appodeal.disableNetwork(context, "inmobi");                      Appodeal.disableNetwork(context, "mmedia");
        // 512: native ad type
        Appodeal.initialize(context, sKey, 512);
        // Callbacks are registered before cache requests the ad, so the loaded event reaches them.
        Appodeal.setNativeCallbacks(new NativeCallbacks() {
            public void onNativeLoaded() {
                // Clearing the callbacks on the first load means a later cached ad creates no
                // further panel, and from then on the shown and clicked logs below no longer fire.
                Appodeal.setNativeCallbacks(null);
                // Asks for one ad and takes the first entry in the returned list.
                final NativeAd ad = Appodeal.getNativeAds(1).get(0);
                if (ad == null) {
                    Game.log("r_Ad", "adAD"); return;
                }
                new Thread() {
                    public void run() {
                        try {
                            while (Game.gameView.busy) {
                                try { Thread.sleep(500); } catch (Throwable e) { }
                            }
                            final Handler h = new Handler(Game.gameView.getContext().getMainLooper());
                            h.post(new Runnable() {
                                public void run() {
                                    try {
                                        Game.gameView.panel = new AdCardView(ad);
                                        Game.gameView.panel.slide(true);
                                        ((MainActivity)Game.gameView.getContext()).playSound(R.raw.rotation);
                                    } catch (Throwable e) {
                                        Game.log("r_AL3", e.getMessage());
                                    }
                                }
                            });
                        } catch (Throwable e) {
                            Game.logError("r_AL2", e.getMessage());
                        }
                    }
                }.start();
            }
            public void onNativeFailedToLoad() {
                // Keys longer than 40 characters are logged from index 40 on; shorter keys are
                // logged whole.
                Game.log("r_Ad", "failed_"+(sKey.length() > 40? sKey.substring(40):sKey));
            }
            public void onNativeShown(NativeAd ad)               { Game.log("r_Ad", "shown"); }
            public void onNativeClicked(NativeAd ad)             { Game.log("r_Ad", "click"); }
        });
        Appodeal.setNativeAdType(Native.NativeAdType.Auto);
        // Requests one ad of the same type that was passed to initialize.
        Appodeal.cache(context, 512, 1);
    } catch (Throwable e) {
        Game.log("r_Ad", e.getMessage());
    }
}

/**
 * Returns when data is empty or a panel is already open, so a promo never covers an existing
 * panel. Each field sits between an opening and a closing tag, and only the first occurrence of
 * each tag is read. A missing or reversed pair leaves the text fields empty and kind at 0.
 */
public static void showPromo (String data) {
    try {
        if (data.length() == 0)    return;
        if (Game.gameView.panel != null)    return;
        int index;
        String sImgUrl = "", sLinkUrl = "", sText = "";
        int kind = 0;
        final int len = data.length();
        index = data.indexOf("[mess]");
        int index1 = data.indexOf("[/mess]");
        // The +6 skips the six characters of [mess]; for example, [mess]3[/mess] yields "3" and
        // kind 3. A value that is not a number leaves kind at 0.
        if (index >= 0 && index < len && index1 > 0 && index1 < len && index < index1) {
            String snum = data.substring(index+6, index1);
            try { kind = Integer.parseInt(snum); } catch (Throwable e) { }
        }
        index = data.indexOf("[img]");
        index1 = data.indexOf("[/img]");
        if (index >= 0 && index < len && index1 > 0 && index1 < len && index < index1)
            sImgUrl = data.substring(index+5, index1);
        index = data.indexOf("[link]");
        index1 = data.indexOf("[/link]");
        if (index >= 0 && index < len && index1 > 0 && index1 < len && index < index1)
            sLinkUrl = data.substring(index+6, index1);
        index = data.indexOf("[text]");
        index1 = data.indexOf("[/text]");
        if (index >= 0 && index < len && index1 > 0 && index1 < len && index < index1) {
            // Lines in the text are separated by ^. For example, Hi^^there becomes Hi, CRLF,
            // there, CRLF, because empty pieces are dropped.
            String[] vals = data.substring(index+6, index1).split("\\^");     StringBuilder sb = new StringBuilder();
            for (String val : vals) {
                if (val.length() > 0)    sb.append(val+"\r\n");
            }
            sText = sb.toString();
        }
        final String sImgUrlCopy = sImgUrl, sText2 = sText, sLinkUrl2 = sLinkUrl;
        // Any nonzero kind, negative included, becomes 1, so AdCardView only ever sees 0 or 1.
        final int kind2 = (kind == 0)? 0 : 1;
        // The image is downloaded on a separate thread, since Android does not allow network
        // access on the main thread.
        new Thread() {
            public void run () {
                try {
                    URL url;
                    URLConnection connection;
                    Bitmap bitmap = null;
                    // A promo without a picture, or whose picture fails, shows its text and link alone
                    try {
                        url = new URL(sImgUrlCopy);
                        connection = url.openConnection();
                        connection.setDoInput(true);
                        // try-with-resources closes the stream even if decoding throws.
                        try (InputStream inputStream = connection.getInputStream()) {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        }
                    } catch (Throwable e) { }
                    // Waiting starts only after the download, so download time and busy time
                    // overlap.
                    while (Game.gameView.busy)  {
                        try { Thread.sleep(500); } catch (Throwable e2) { }
                    }
                    final Bitmap image = bitmap;
                    Handler handler = new Handler(Game.gameView.getContext().getMainLooper());
                    // The panel check at the top ran before the download, so a panel opened in the
                    // meantime is replaced here after the 500 ms delay.
                    handler.postDelayed(new Runnable() {
                        public void run () {
                            try {
                                Game.gameView.panel = new AdCardView(kind2, image, sText2, sLinkUrl2);
                                Game.gameView.panel.slide(true);
                            } catch (Throwable e) {
                                Game.log("r_M5", e.getMessage());
                            }
                        }                               }, 500);
                } catch (Throwable e) {
                    Game.log("r_M4", e.getMessage());
                }
            }
        }.start();
    } catch (Throwable e1) {
        Game.log("r_M", e1.getMessage());
    }
}

// this only if promoRequested and canLoadAds
public static void loadGallery () {                            if (!Game.canLoadAds() || !Game.promoRequested)    return;
    // The whole request and the routing of its reply run off the main thread, and only panel
    // creation is posted back.
    new Thread() {
        public void run() {
            try {
                URLConnection connection;                                final StringBuilder sbResponse = new StringBuilder();
                try {
                    // The query holds userParam followed directly by the URL-encoded user name,
                    // the installed version code, a fixed os value, and the language code taken
                    // from StringRes. Only the user name is encoded.
                    URL url = new URL("http://"+Game.serverHost+"/durak/gallery.aspx?us="+Game.userParam+
                    URLEncoder.encode(Game.userName, "utf-8")+"&bd="+Game.gameView.getContext().getPackageManager().getPackageInfo(Game.gameView.getContext().getPackageName(),0).versionCode+
                    "&os=and_"+"&la="+StringRes.languages[StringRes.languageIndex][0]);
                    connection = url.openConnection();
                    connection.setDoInput(true);
                    // Lines are joined without separators, so a reply over several lines is read
                    // as one string.
                    try (BufferedReader inRead = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        String inLine;
                        while ((inLine = inRead.readLine()) != null) {
                            sbResponse.append(inLine);
                        }
                    }
                } catch (Throwable e) {
                    // A failed request leaves the reply empty. The method then returns without
                    // clearing promoRequested, so a later call asks again.
                    Game.log("r_G4", e.getMessage());
                }
                String data = sbResponse.toString();
                if (data.length() == 0)    return;
                // The count and promo prefixes are handled only when ads are enabled; otherwise
                // the whole reply goes to dispatchPromo.
                if (Game.adsEnabled()) {
                    if (data.startsWith("count")) {                         int count = 0;
                        // The number follows the five-character word count. For example, count250
                        // gives 250, and unparsable text leaves 0.
                        try { count = Integer.parseInt(data.substring(5)); } catch (Throwable e) {
                            Game.log("r_G3", e.getMessage());
                        }                                       if (count > 100 && count < 1000) {
                            // Only values from 101 to 999 open the gallery. For example, count50
                            // falls through to dispatchPromo, which matches none of its prefixes,
                            // so nothing is shown but promoRequested is still cleared.
                            final int count2 = count;
                            final Handler h0 = new Handler(Game.gameView.getContext().getMainLooper());
                            h0.postDelayed(new Runnable() { public void run() {
                                try {
                                    Game.gameView.panel = new GalleryPanel(count2);
                                    Game.gameView.panel.slide(true);
                                } catch (Throwable e2) {
                                    Game.log("G_Ga2", e2.getMessage());
                                }
                                }
                            }, 1000);
                            // The flag is cleared as soon as the panel is scheduled, a second
                            // before it appears.
                            Game.promoRequested = false;
                            return;
                        }
                    }
                    else if (data.startsWith("promo")) {
                        // substring(5) removes the five-character word promo, leaving the tagged
                        // fields for showPromo.
                        showPromo(data.substring(5));
                        Game.promoRequested = false;
                        return;
                    }
                }
                // Any other reply, such as one starting with apLov_, is passed to the ad
                // dispatcher.
                dispatchPromo(data);
                Game.promoRequested = false;
            } catch (Throwable e) {
                Game.log("r_G", e.getMessage());
            }
        }
    }.start();
}
}
