package com.ralretra.forecastpro.weather;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * App-wide state: the ads shared between screens, and the display-setting change notifiers
 * (the same registries as weather.units.*).
 */
public class WeatherSettings {
    public static final String FEEDBACK_EMAIL = "feedback@example.com";

    public static AdView bannerAd;
    public static AdView hourlyBannerAd;
    public static AdView bannerAdId;
    public static AdView adView;
    public static NativeExpressAdView nativeHomeAd;
    public static NativeExpressAdView bottomAd;
    public static boolean showAdsTwo;
    public static boolean showNativeHome;
    public static int screenViewCount;

    public static class TemperatureUnit extends com.ralretra.forecastpro.weather.units.TemperatureUnit {
    }

    public static class DistanceUnit extends com.ralretra.forecastpro.weather.units.DistanceUnit {
    }

    public static class TimeFormat extends com.ralretra.forecastpro.weather.units.TimeFormat {
    }
}
