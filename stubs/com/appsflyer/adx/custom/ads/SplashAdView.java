// Stand-in for the in-house ad SDK's com.appsflyer.adx.custom.ads.SplashAdView: the template a splash native ad is
// bound into (an empty ad binds nothing).
package com.appsflyer.adx.custom.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class SplashAdView extends LinearLayout {
    public SplashAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
