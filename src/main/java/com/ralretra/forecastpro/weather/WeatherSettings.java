package com.ralretra.forecastpro.weather;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * App-wide state: the ads shared between screens.
 */
public class WeatherSettings {
    public static final String FEEDBACK_EMAIL = "feedback@example.com";

    public static AdView bannerAd;
    public static AdView hourlyBannerAd;
    public static AdView locationBannerAd;
    public static AdView radarBannerAd;
    public static NativeExpressAdView nativeHomeAd;
    public static NativeExpressAdView bottomAd;
    public static boolean showBottomAd;
    public static boolean showNativeHome;
    public static int screenViewCount;
}
