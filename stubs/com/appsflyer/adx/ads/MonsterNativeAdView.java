// Stand-in for the in-house ad SDK's com.appsflyer.adx.ads.MonsterNativeAdView: a native ad view of a network with
// nothing to fetch. loadAd "loads" an empty ad into the custom template view, shows the template and reports
// onAdLoaded on the main thread, as the SDK does.
package com.appsflyer.adx.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class MonsterNativeAdView extends FrameLayout {
    private View customAdView;
    private MonsterAdListener adListener;

    public MonsterNativeAdView(Context context) {
        super(context);
    }

    public void setCustomAdview(View view) {
        removeAllViews();
        customAdView = view;
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdListener(MonsterAdListener listener) {
        adListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (customAdView != null) customAdView.setVisibility(VISIBLE);
                if (adListener == null) return;
                if (customAdView != null) adListener.onAdLoaded();
                else adListener.onAdError();
            }
        });
    }
}
