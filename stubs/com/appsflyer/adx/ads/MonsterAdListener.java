// Stand-in for the in-house ad SDK's com.appsflyer.adx.ads.MonsterAdListener: load outcome of a native/interstitial ad.
package com.appsflyer.adx.ads;

public interface MonsterAdListener {
    void onAdLoaded();

    void onAdError();
}
