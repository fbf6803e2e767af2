// Stand-in for the in-house ad SDK's com.appsflyer.adx.ads.MonsterInterstitialAd: an interstitial of a network with
// nothing to fetch. loadAd "loads" an empty ad and reports onAdLoaded on the main thread; showAd uses the loaded ad up
// (there is nothing to display).
package com.appsflyer.adx.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MonsterInterstitialAd {
    private MonsterAdListener listener;
    private boolean loaded;

    public MonsterInterstitialAd(Context context) {
    }

    public void setMonsterAdListener(MonsterAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public void showAd() {
        if (loaded) {
            loaded = false;
            com.appsflyer.adx.commons.LogUtils.log("MonsterInterstitialAd: empty ad shown");
        }
    }
}
