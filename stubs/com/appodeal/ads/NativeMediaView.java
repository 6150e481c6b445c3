// Plain stand-in for the Appodeal SDK (outside SDK), for runs and tests here: the view that shows an ad's media.
package com.appodeal.ads;

import android.content.Context;
import android.view.View;

public class NativeMediaView extends View {
    public NativeMediaView(Context context) {
        super(context);
    }
}
