// Stand-in for Google Play services ads com.google.android.gms.ads.reward.RewardedVideoAd: a rewarded video of an ad
// network with nothing to fetch. loadAd "loads" an empty video; show plays it (zero length) and closes it. An empty ad
// carries no reward, so onRewarded is never reported. Events reach the listener on the main thread.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final boolean valid = adUnitId != null && !adUnitId.isEmpty() && request != null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = valid;
                if (listener == null) return;
                if (valid) listener.onRewardedVideoAdLoaded();
                else listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoAdClosed();
            }
        });
    }
}
