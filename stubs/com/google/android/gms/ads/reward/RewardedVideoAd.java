// Stand-in for Google Play services ads com.google.android.gms.ads.reward.RewardedVideoAd: a rewarded video of an ad
// network with nothing to fetch. loadAd "loads" the ad unit's one empty video; show plays it (zero length) to the end,
// which grants its reward, and closes it. A video shown once is used up: later loads of its unit report no fill.
// Events reach the listener on the main thread.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

import java.util.HashSet;
import java.util.Set;

public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> shownUnits = new HashSet<>();
    private RewardedVideoAdListener listener;
    private String loadedUnit;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loadedUnit != null;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        final boolean valid = adUnitId != null && !adUnitId.isEmpty() && request != null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadedUnit = valid && !shownUnits.contains(adUnitId) ? adUnitId : null;
                if (listener == null) return;
                if (loadedUnit != null) listener.onRewardedVideoAdLoaded();
                else listener.onRewardedVideoAdFailedToLoad(valid ? AdRequest.ERROR_CODE_NO_FILL : AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public void show() {
        if (loadedUnit == null) return;
        shownUnits.add(loadedUnit);
        loadedUnit = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem() {
                });
                listener.onRewardedVideoAdClosed();
            }
        });
    }
}
