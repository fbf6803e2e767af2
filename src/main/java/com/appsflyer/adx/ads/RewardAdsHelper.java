/*
 * Wraps one shared rewarded-video ad object and passes its lifecycle events on to a single weakly
 * held listener. Callers get the instance from getInstance, may set a test device and a listener,
 * and then call loadRewardVideo, which takes the ad unit id from a JSON config array. Each failed
 * load adds to a counter and starts another load until the counter reaches MAX_LOAD_FAIL. A
 * successful load sets the counter back to zero. When an ad is closed, the helper starts loading
 * the next one before it tells the listener.
 */
package com.appsflyer.adx.ads;

import android.content.Context;

import com.appsflyer.adx.commons.AppConfig;
import com.appsflyer.adx.commons.LogUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardAdsHelper implements RewardedVideoAdListener {
    /**
     * Created lazily on the first getInstance call; the synchronized getter stops two threads from
     * each building one.
     */
    private static RewardAdsHelper rewardAdsHelper;

    /**
     * Held weakly so the long-lived helper does not keep a listener, or anything it captures, in
     * memory. Whoever registers a listener must keep its own strong reference to it.
     */
    private WeakReference<OnRewardLoadListener> onRewardLoadListener;
    private Context context;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Package-visible so callers can compare the failure count passed to onRewardFailed against
     * this limit.
     */
    static final int MAX_LOAD_FAIL = 5;
    private String testDeviceId = null;
    /**
     * Counts consecutive failed loads. Only a successful load sets it back to 0.
     */
    private int numberLoadFail = 0;


    /**
     * Registers this object as the ad's listener, so every callback below is delivered here.
     */
    private RewardAdsHelper(Context context) {
        this.context = context.getApplicationContext();
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(this);
    }

    /**
     * The context from the first call builds the instance; contexts passed in later calls are
     * ignored.
     */
    public static synchronized RewardAdsHelper getInstance(Context context) {
        if (rewardAdsHelper == null) {
            rewardAdsHelper = new RewardAdsHelper(context);
        }
        return rewardAdsHelper;
    }

    public void addTestDevice(String deviceId) {
        testDeviceId = deviceId;
    }



    /**
     * Returns the first entry whose "network" is "admob" and whose id starts with "ca-mb-". For
     * example, [{"network":"x","id":"a"},{"network":"admob","id":"ca-mb-1"}] gives "ca-mb-1".
     * Malformed JSON, or an entry missing either key, ends the scan and returns null. Having no
     * matching entry also returns null.
     */
    private String getKeyRewardAd(String dataRewardAds) {
        try {
            JSONArray array = new JSONArray(dataRewardAds);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String network = jsonObject.getString("network");
                String id = jsonObject.getString("id");

                if (id.startsWith("ca-mb-") && network.equals("admob")) {
                    LogUtils.log("Reward Video: " + id);
                    return id;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean isLoaded() {
        return rewardedVideoAd.isLoaded();
    }

    public void showRewardVideo() {
        rewardedVideoAd.show();
    }

    /**
     * Does nothing when no id is configured or once the failure limit is reached. With the limit
     * at 5, the fifth failure sets numberLoadFail to 5, so the reload started inside
     * onRewardedVideoAdFailedToLoad is skipped.
     */
    public void loadRewardVideo() {
        String keyRewardAd = getKeyRewardAd(AppConfig.getInstance(context).getConfigInterstitial());
        if (keyRewardAd != null && numberLoadFail < MAX_LOAD_FAIL) {
            rewardedVideoAd.loadAd(keyRewardAd, new AdRequest.Builder().addTestDevice(testDeviceId).build());
        }

    }

    /**
     * Replaces any earlier listener, so only the most recent caller gets events.
     */
    public void setOnRewardLoadListener(OnRewardLoadListener onRewardLoadListener) {
        this.onRewardLoadListener = new WeakReference<>(onRewardLoadListener);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        numberLoadFail = 0;
        if (onRewardLoadListener != null && onRewardLoadListener.get() != null) {
            onRewardLoadListener.get().onRewardLoaded();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        if (onRewardLoadListener != null && onRewardLoadListener.get() != null) {
            onRewardLoadListener.get().onRewardAdOpened();
        }
    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Starts loading the next ad before the listener hears about the close.
        loadRewardVideo();
        if (onRewardLoadListener != null && onRewardLoadListener.get() != null) {
            onRewardLoadListener.get().onRewardAdClosed();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        if (onRewardLoadListener != null && onRewardLoadListener.get() != null) {
            onRewardLoadListener.get().onRewarded(rewardItem);
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        if (onRewardLoadListener != null && onRewardLoadListener.get() != null) {
            onRewardLoadListener.get().onRewardLeftApp();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // The count goes up before the reload so that loadRewardVideo sees the new total. The
        // listener then gets that same total, which reaches MAX_LOAD_FAIL once, after which no
        // further reload follows.
        numberLoadFail++;
        loadRewardVideo();
        if (onRewardLoadListener != null && onRewardLoadListener.get() != null) {
            onRewardLoadListener.get().onRewardFailed(i, numberLoadFail);
        }
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * numberReloadFail is the consecutive failure count including the failure being reported.
     */
    public interface OnRewardLoadListener {
        void onRewardLoaded();

        void onRewardAdOpened();

        void onRewardAdClosed();

        void onRewarded(RewardItem rewardItem);

        void onRewardLeftApp();

        void onRewardFailed(int errorCode, int numberReloadFail);
    }
}
