/*
 * Builds AdMob banner, medium-rectangle and interstitial ads, and moves a banner or native express
 * view into a host container. Each ad starts loading as soon as it is created. Ad views are
 * returned hidden (GONE), so a caller usually creates one early, reacts through its listener, then
 * calls a show method. Both show methods detach the view from any earlier parent before adding it,
 * so one ad view can be moved between containers.
 */
package com.ralretra.forecastpro.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ralretra.forecastpro.R;

public class AdHelper {
    /**
     * One shared request with no targeting, reused for every load in this class.
     */
    public static final AdRequest adRequest = new AdRequest.Builder().build();

    public static AdView createMediumBannerAd(Context context, final AdListener listener) {
        // The view is built with the application context rather than the context passed in.
        return createAdView(context.getApplicationContext(), context.getString(R.string.medium_banner_exit_app), listener);
    }

    public static AdView createAdView(Context context, String adUnitId, final AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adUnitId);
        adView.loadAd(adRequest);
        if (listener != null) {
            adView.setAdListener(listener);
        }
        // Returned hidden; the caller decides when it appears.
        adView.setVisibility(View.GONE);
        return adView;
    }

    public static void showBannerAd(ViewGroup parentView, AdView bannerAdView) {
        try {
            if (bannerAdView != null) {
                // A view can have only one parent, and addView throws if it already has one, so
                // the current parent is emptied first. This clears every child of that old parent,
                // not just the ad.
                if (bannerAdView.getParent() != null) {
                    ((ViewGroup) bannerAdView.getParent()).removeAllViews();
                }
                // Any exception in this block is swallowed, so this method never throws to its
                // caller.
                parentView.setVisibility(View.VISIBLE);
                parentView.removeAllViews();
                parentView.addView(bannerAdView);
            }
        } catch (Exception e) {
        }
    }

    public static void showNativeExpressAd(ViewGroup parentView, NativeExpressAdView adView) {

        try {
            if (adView != null) {
                // Same detach-then-add sequence as showBannerAd, for a native express view.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                parentView.setVisibility(View.VISIBLE);
                parentView.removeAllViews();
                parentView.addView(adView);
            }
        } catch (Exception e) {
        }
    }

    public static AdView createStandardBannerAd(Context context, final AdListener listener) {
        AdView bannerAdView = new AdView(context);
        bannerAdView.setAdSize(AdSize.BANNER);
        bannerAdView.setAdUnitId(context.getResources().getString(R.string.banner_ads));
        // Unlike createAdView, the listener is set even when it is null.
        bannerAdView.setAdListener(listener);
        bannerAdView.loadAd(adRequest);
        bannerAdView.setVisibility(View.GONE);
        return bannerAdView;
    }

    public static InterstitialAd createInterstitialAd(Context context) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_gift));
        interstitialAd.loadAd(adRequest);
        return interstitialAd;
    }
}
