// Stand-in for Google Play services ads com.google.android.gms.ads.InterstitialAd: an interstitial of an ad network with
// nothing to fetch; loadAd "loads" an empty ad, held until shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = adUnitId != null && !adUnitId.isEmpty() && request != null;
    }
}
