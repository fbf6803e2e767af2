/*
 * A tappable layout that unlocks a feature by writing a value into a named SharedPreferences file
 * once the user earns a reward. Its id, key, name and value come from XML attributes. A tap does
 * nothing if the key is already stored; otherwise it installs a listener on the shared
 * RewardAdsHelper and starts a load. That listener shows the video as soon as it loads and stores
 * the value when the reward is granted. If rewarded loads reach the failure limit, it loads an
 * interstitial instead and stores the value once that loads.
 */
package com.appsflyer.adx.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.appsflyer.adx.commons.LogUtils;
import com.google.android.gms.ads.reward.RewardItem;

public class UnlockFunctionView extends RelativeLayout {

    private Context context;
    private String id,name,key,value;
    /**
     * The strong reference that keeps the listener alive, since the helper holds it only weakly.
     */
    private RewardAdsHelper.OnRewardLoadListener rewardListener;

    /**
     * A view built this way has no attributes and no click listener, so taps on it do nothing.
     */
    public UnlockFunctionView(Context context) {
        super(context);
        this.context = context;
    }

    public UnlockFunctionView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;

        // Each attribute that is absent from the XML stays null.
        if (attrs != null) {
            id = attrs.getAttributeValue("http://red.com/ui/scheme", "id");
            key = attrs.getAttributeValue("http://red.com/ui/scheme", "key");
            name = attrs.getAttributeValue("http://red.com/ui/scheme", "name");
            value = attrs.getAttributeValue("http://red.com/ui/scheme", "value");
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.log("Button: "+id+" click!");
                rewardVideo();
            }
        });
    }

    private void rewardVideo() {
        // name chooses the preferences file and key chooses the entry; any non-null stored string
        // means the feature is already unlocked.
        final SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (pref.getString(key,null) != null) {
            return;
        }

        final RewardAdsHelper rewardAdsHelper = RewardAdsHelper.getInstance(context);
        // Each click installs a new listener on the shared helper, replacing the one set by any
        // other unlock view. The view keeps it, since the helper holds it only weakly.
        rewardAdsHelper.setOnRewardLoadListener(rewardListener = new RewardAdsHelper.OnRewardLoadListener() {
            @Override
            public void onRewardLoaded() {
                // The video is shown on every load while this listener is installed. That includes
                // the preload the helper starts after an ad closes.
                rewardAdsHelper.showRewardVideo();
            }

            @Override
            public void onRewardAdOpened() {

            }

            @Override
            public void onRewardAdClosed() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // apply writes to disk in the background; the in-memory value is visible at once
                // to the check in rewardVideo.
                pref.edit().putString(key,value).apply();
            }

            @Override
            public void onRewardLeftApp() {

            }

            @Override
            public void onRewardFailed(int errorCode, int numberReloadFail) {
                // At the helper's failure limit no more rewarded loads will
                // happen, so an interstitial is used instead.
                if (numberReloadFail == RewardAdsHelper.MAX_LOAD_FAIL) {
                    final MonsterInterstitialAd interstitialAd = new MonsterInterstitialAd(context);
                    interstitialAd.setMonsterAdListener(new MonsterAdListener() {
                        @Override
                        public void onAdLoaded() {
                            interstitialAd.showAd();
                            // The value is stored right after showAd is called on load, without
                            // waiting for the interstitial to be seen.
                            pref.edit().putString(key,value).apply();
                        }

                        @Override
                        public void onAdError() {

                        }
                    });
                    interstitialAd.loadAd();
                }

            }
        });
        // The result comes back only through the listener installed above.
        rewardAdsHelper.loadRewardVideo();
    }
}
