// Stand-in for Google Play services ads com.google.android.gms.ads.AdListener: ad event callbacks (subclasses override and call super).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
