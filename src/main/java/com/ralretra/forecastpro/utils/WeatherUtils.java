/*
 * Static helpers for a weather app that convert units, map condition codes and English summaries
 * to drawables and localized strings, format dates, wind directions and pressures, and refresh the
 * app's home-screen widgets. Apart from one shared progress dialog, the methods hold no state and
 * each takes its Context or values as arguments. compressAndEncode and decodeAndDecompress form a
 * pair: the first gzips, Base64-encodes, pads with random characters and URL-encodes a string, and
 * the second strips the padding by position and reverses the steps through the private gzip and
 * random helpers. refreshAllWidgets fans out to four per-provider update methods. Most methods
 * catch their own exceptions and fall back to a default value instead of throwing.
 */
package com.ralretra.forecastpro.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.models.weather.WeatherEntity;
import com.ralretra.forecastpro.service.LockScreen;
import com.ralretra.forecastpro.widgets.KWidgetProvider;
import com.ralretra.forecastpro.widgets.NewWidgetProviderTrans;
import com.ralretra.forecastpro.widgets.WidgetProvider;
import com.ralretra.forecastpro.widgets.WidgetProviderTrans;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * All members are static. The only mutable state is the progress dialog field, so showProgress and
 * dismissProgress are the only calls whose order matters.
 */
public class WeatherUtils {
    /**
     * Holds the one dialog opened by showProgress until dismissProgress closes it and sets it back
     * to null, so at most one dialog is tracked at a time.
     */
    private static ProgressDialog progressDialog;

    /**
     * Reports true only when there is an active network and it is connected; no active network, or
     * any exception while asking, gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean is = false;
        try {
            ConnectivityManager connectivity = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
            if (connectivity.getActiveNetworkInfo() != null
                    && connectivity.getActiveNetworkInfo().isConnected())
                return true;
            else
                is = false;
        } catch (Exception e) {
        }
        return is;
    }

    /**
     * Sizes a view as a percentage of the full display, read through WindowManager metrics. Pass
     * -1 for a dimension to leave it as it is. The layout params are changed in place, so the view
     * must already have them, and the caller has to request a new layout for the change to appear.
     */
    public static void setViewPercentSize(Context context, View view, int percentWidth, int percentHeight) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        // Multiplying before dividing keeps integer precision: 50 percent of a 1920-pixel height
        // is 1920 * 50 / 100 = 960.
        if (percentHeight != -1)
            view.getLayoutParams().height = height * percentHeight / 100;
        if (percentWidth != -1)
            view.getLayoutParams().width = width * percentWidth / 100;
    }

    /**
     * For example, 20 °C gives 1.8 * 20 + 32 = 68 °F. fahrenheitToCelsius is the inverse.
     */
    public static double celsiusToFahrenheit(double c) {
        return (1.8 * c) + 32;
    }

    /**
     * Zero-pads only values 0 to 9, so 7 gives "07" and 12 gives "12". Negative values are never
     * padded: -3 gives "-3".
     */
    public static String formatTwoDigits(long value) {
        String result = String.valueOf(value);
        return (value < 10 && value >= 0 ? "0" + value : result);
    }

    /**
     * Maps a condition icon code to a widget background drawable. It accepts 11 codes, and null or
     * any other code falls back to the default widget background.
     */
    public static int getWidgetBackgroundRes(String icon) {
        int res = R.drawable.default_bg_widget;
        if (icon != null)
            switch (icon) {
                case "clear-day":
                    res = R.drawable.clear_day_widget_bg;
                    break;
                case "clear-night":
                    res = R.drawable.clear_night_widget_bg;
                    break;
                case "rain":
                    res = R.drawable.rain_widget_bg;
                    break;
                case "snow":
                    res = R.drawable.snow_widget_bg;
                    break;
                case "sleet":
                    res = R.drawable.sleet_widget_bg;
                    break;
                case "wind":
                    res = R.drawable.wind_widget_bg;
                    break;
                case "fog":
                    res = R.drawable.fog_widget_bg;
                    break;
                case "cloudy":
                    res = R.drawable.cloudy_widget_bg;
                    break;
                case "partly-cloudy-day":
                    res = R.drawable.partly_cloudy_day_widget_bg;
                    break;
                case "partly-cloudy-night":
                    res = R.drawable.partly_cloudy_night_widget_bg;
                    break;
                case "night":
                    res = R.drawable.night_widget_bg;
                    break;
                default:
                    res = R.drawable.default_bg_widget;
                    break;

            }
        return res;
    }

    /**
     * Maps an icon code to the small icon drawable. There are 9 cases: "sleet" and "night" have
     * none here, so they, null and any unknown code all get the cloudy icon.
     */
    public static int getMinIconRes(String icon) {
        int res = R.drawable.ic_cloudy_min;
        if (icon != null)
            switch (icon) {
                case "clear-day":
                    res = R.drawable.ic_sun_min;
                    break;
                case "clear-night":
                    res = R.drawable.sleep_min;
                    break;
                case "rain":
                    res = R.drawable.rain_min;
                    break;
                case "snow":
                    res = R.drawable.snow_min;
                    break;
                case "wind":
                    res = R.drawable.wind_min;
                    break;

                case "fog":
                    res = R.drawable.ic_fog_min;
                    break;
                case "cloudy":
                    res = R.drawable.ic_cloudy_min;
                    break;
                case "partly-cloudy-day":
                    res = R.drawable.partly_day_min;
                    break;
                case "partly-cloudy-night":
                    res = R.drawable.partly_night_min;
                    break;
                default:
                    res = R.drawable.ic_cloudy_min;
                    break;

            }

        return res;
    }

    /**
     * Same 11 codes as getWidgetBackgroundRes, mapped to full-screen backgrounds; null or unknown
     * codes get bg1.
     */
    public static int getBackgroundRes(String icon) {
        int res = R.drawable.bg1;
        if (icon != null)
            switch (icon) {
                case "clear-day":
                    res = R.drawable.clear_day_bg;
                    break;

                case "clear-night":
                    res = R.drawable.clear_night_bg;
                    break;
                case "rain":
                    res = R.drawable.rain_bg;
                    break;
                case "snow":
                    res = R.drawable.snow_bg;
                    break;
                case "sleet":
                    res = R.drawable.sleet_bg;
                    break;
                case "wind":
                    res = R.drawable.wind_bg;
                    break;
                case "fog":
                    res = R.drawable.fog_bg;
                    break;
                case "cloudy":
                    res = R.drawable.cloudy_bg;
                    break;
                case "partly-cloudy-day":
                    res = R.drawable.partly_cloudy_day_bg;
                    break;
                case "partly-cloudy-night":
                    res = R.drawable.partly_cloudy_night_bg;
                    break;
                case "night":
                    res = R.drawable.night_bg;
                    break;
                default:
                    res = R.drawable.bg1;
                    break;


            }
        return res;
    }

    /**
     * Translates an English summary through a fixed table of 13 phrases. Null summary or null
     * context gives "". Unmatched text is returned unchanged unless it contains "and", in which
     * case the text is split at the first "and" and each side is translated on its own.
     */
    public static String getLocalizedSummary(String summary, Context context) {
        if (summary != null && context != null) {
            switch (summary) {
                case "Partly Cloudy":
                    summary = context.getString(R.string.txt_partly_cloudy);
                    break;
                case "Overcast":
                    summary = context.getString(R.string.txt_overcast);
                    break;
                case "Clear":
                    summary = context.getString(R.string.Clear);
                    break;
                case "Mostly Cloudy":
                    summary = context.getString(R.string.txt_mostly_cloudy);
                    break;
                case "Drizzle":
                    summary = context.getString(R.string.txt_dizzle);
                    break;
                case "Light Rain":
                    summary = context.getString(R.string.txt_light_rain);
                    break;
                case "Heavy Rain":
                    summary = context.getString(R.string.heavy_rain);
                    break;
                case "Rain and Breezy":
                    summary = context.getString(R.string.txt_rain_breezy);
                    break;
                case "Rain":
                    summary = context.getString(R.string.txt_rain);
                    break;
                case "Humid":
                    summary = context.getString(R.string.Humid_str);
                    break;
                case "Humid and Partly Cloudy":
                    summary = context.getString(R.string.Humid_cloud_str);
                    break;
                case "Foggy":
                    summary = context.getString(R.string.Foggy_str);
                    break;
                case "Breezy":
                    summary = context.getString(R.string.Breezy_str);
                    break;
                default:
                    // The match is on the first "and" anywhere in the text. For "Rain and Wind",
                    // index is 5, f is "Rain", l is the text from 5 + 3 + 1 = 9, "Wind", and the
                    // result is the localized rain text plus " & Wind", since "Wind" is not in the
                    // table and passes through. For "Sand", index 1 leads to substring(5) on a
                    // 4-character string, which throws, and the catch leaves the summary as it
                    // was.
                    if(summary != null && summary.contains("and")){
                        try {
                            int index = summary.indexOf("and");
                            String f = summary.substring(0, index).trim();
                            String l = summary.substring(index + "and".length() + 1).trim();
                            summary = getLocalizedCondition(f, context) + " & " + getLocalizedCondition(l, context);
                        }catch (Exception ex){

                        }
                    }
                    break;
            }
        } else
            summary = "";
        return summary;
    }

    /**
     * Same lookup table as getLocalizedSummary with no splitting, so it serves as the per-part
     * translator there. Unmatched text is returned as it was, and null input gives "".
     */
    public static String getLocalizedCondition(String summary, Context context) {
        if (summary != null && context != null) {
            switch (summary) {
                case "Partly Cloudy":
                    summary = context.getString(R.string.txt_partly_cloudy);
                    break;
                case "Overcast":
                    summary = context.getString(R.string.txt_overcast);
                    break;
                case "Clear":
                    summary = context.getString(R.string.Clear);
                    break;
                case "Mostly Cloudy":
                    summary = context.getString(R.string.txt_mostly_cloudy);
                    break;
                case "Drizzle":
                    summary = context.getString(R.string.txt_dizzle);
                    break;
                case "Light Rain":
                    summary = context.getString(R.string.txt_light_rain);
                    break;
                case "Heavy Rain":
                    summary = context.getString(R.string.heavy_rain);
                    break;
                case "Rain and Breezy":
                    summary = context.getString(R.string.txt_rain_breezy);
                    break;
                case "Rain":
                    summary = context.getString(R.string.txt_rain);
                    break;
                case "Humid":
                    summary = context.getString(R.string.Humid_str);
                    break;
                case "Humid and Partly Cloudy":
                    summary = context.getString(R.string.Humid_cloud_str);
                    break;
                case "Foggy":
                    summary = context.getString(R.string.Foggy_str);
                    break;
                case "Breezy":
                    summary = context.getString(R.string.Breezy_str);
                    break;
                default:
                    break;
            }
        } else
            summary = "";
        return summary;
    }

    /**
     * Parses the JSON text into a JsonObject first, then maps that tree onto WeatherEntity through
     * a TypeToken. Malformed JSON or any mapping error prints the stack trace and returns null, so
     * callers must check for null.
     */
    public static WeatherEntity parseWeather(String data) {
        WeatherEntity detail = null;
        try {
            Gson gson = new Gson();
            JsonObject jo_weather = gson.fromJson(data, JsonObject.class);
            Type type = new TypeToken<WeatherEntity>() {
            }.getType();
            detail = gson.fromJson(jo_weather, type);
        } catch (Exception ex) {
            ex.printStackTrace();
            detail = null;
        }
        return detail;
    }

    /**
     * Large-icon counterpart of getMinIconRes with the same 9 codes; sleet, night, null and
     * unknown codes get the cloudy icon.
     */
    public static int getMaxIconRes(String icon) {
        int res = R.drawable.ic_cloudy_max;
        if (icon != null)
            switch (icon) {
                case "clear-day":
                    res = R.drawable.ic_sun_max;
                    break;
                case "clear-night":
                    res = R.drawable.ic_sleep_max;
                    break;
                case "rain":
                    res = R.drawable.ic_rain_max;
                    break;
                case "snow":
                    res = R.drawable.ic_snow_max;
                    break;
                case "wind":
                    res = R.drawable.ic_wind_max;
                    break;

                case "fog":
                    res = R.drawable.ic_fog_max;
                    break;
                case "cloudy":
                    res = R.drawable.ic_cloudy_max;
                    break;
                case "partly-cloudy-day":
                    res = R.drawable.ic_partly_cloudy_day_max;
                    break;
                case "partly-cloudy-night":
                    res = R.drawable.ic_partly_cloudy_night_max;
                    break;
                default:
                    res = R.drawable.ic_cloudy_max;
                    break;

            }

        return res;
    }

    /**
     * Does nothing when no view in the activity has focus. With show true it calls
     * toggleSoftInput, which flips the keyboard's current state; with false it hides the keyboard
     * for the focused view's window.
     */
    public static void toggleKeyboard(Activity activity, boolean show) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            if (show)
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            else
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Divides by miles per kilometre: 10 miles gives 10 / 0.62137, about 16.093 km.
     */
    public static double milesToKilometers(double miles) {
        return miles / 0.62137;
    }

    /**
     * Divides by inches per millimetre, then rounds to three decimals by formatting and parsing
     * back. 1 inch gives 25.40005..., formatted "25.400", parsed 25.4.
     */
    public static double inchesToMillimeters(double inches) {
        double results = 0;

        try {
            results = inches / 0.03937;
            // "%.3f" follows the default locale, so where the decimal separator is a comma
            // parseDouble throws, and the catch returns the unrounded value.
            String formatted = String.format("%.3f", results);
            results = Double.parseDouble(formatted);
        } catch (Exception e) {
            results = inches / 0.03937;
        }

        return results;
    }

    /**
     * 2236.932 is mph per 1000 m/s, so 10 mph gives 10000 / 2236.932, about 4.470 m/s.
     */
    public static double mphToMetersPerSecond(double mph) {
        return (1000 * mph) / 2236.932;
    }

    /**
     * Converts hPa to atmospheres as text with three decimals: 1013.25 hPa gives 1013.25 *
     * 0.000987 = 1.00008, shown as "1.000".
     */
    public static String formatPressureAtm(double hpa) {
        return String.format("%.3f", 0.000987 * hpa);
    }

    /**
     * Converts hPa to mmHg as text with three decimals: 1013.25 hPa gives about 759.9999, shown as
     * "760.000".
     */
    public static String formatPressureMmHg(double hpa) {
        return String.format("%.3f", 0.7500616 * hpa);
    }

    public static String formatPressureBar(double hpa) {
        // Shown as mbar, and 1 hPa is 1 mbar. For example, 1013.25 hPa gives "1013.250".
        return String.format("%.3f", hpa);
    }

    public static double fahrenheitToCelsius(double f) {
        return (f - 32) / 1.8;
    }

    /**
     * The time is in seconds, so it is multiplied by 1000 before being set in the calendar. The
     * weekday is read in the given zone, which means an instant near midnight can fall on
     * different days for different zones. TimeZone.getTimeZone gives GMT for an unknown ID.
     */
    public static String getDayName(long time, String timezone, Context context) {
        String day = "";
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(timezone));
        calendar.setTimeInMillis(time * 1000);

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                day = context.getString(R.string.day_sunday);
                break;
            case Calendar.MONDAY:
                day = context.getString(R.string.day_monday);
                break;
            case Calendar.TUESDAY:
                day = context.getString(R.string.day_tuesday);
                break;
            case Calendar.WEDNESDAY:
                day = context.getString(R.string.day_wednesday);
                break;
            case Calendar.THURSDAY:
                day = context.getString(R.string.day_thursday);
                break;
            case Calendar.FRIDAY:
                day = context.getString(R.string.day_friday);
                break;
            case Calendar.SATURDAY:
                day = context.getString(R.string.day_saturday);
                break;
        }

        return day;
    }

    /**
     * Splits the compass into 16 sectors of 22.5 degrees, each centred on its direction, and
     * returns the localized name from the string resources.
     */
    public static String getWindDirectionName(double angle, Context context) {
        String sector[] = {
                context.getString(R.string.direction_north),
                context.getString(R.string.direction_north_north_east),
                context.getString(R.string.direction_north_east),
                context.getString(R.string.direction_east_north_east),
                context.getString(R.string.direction_east),
                context.getString(R.string.direction_east_south_east),
                context.getString(R.string.direction_south_east),
                context.getString(R.string.direction_south_south_east),
                context.getString(R.string.direction_south),
                context.getString(R.string.direction_south_south_west),
                context.getString(R.string.direction_south_west),
                context.getString(R.string.direction_west_south_west),
                context.getString(R.string.direction_west),
                context.getString(R.string.direction_west_north_west),
                context.getString(R.string.direction_north_west),
                context.getString(R.string.direction_north_norh_west) };

        // Adding half a sector (11.25) before dividing rounds to the nearest sector. 100 degrees
        // gives 111.25 / 22.5 = 4.94, truncated to 4, which is east. 350 degrees gives 16.05,
        // truncated to 16, and % 16 wraps it to 0, north.
        int index = (int) ((angle + 11.25) / 22.5);
        return sector[index % 16];
    }

    /**
     * Same sector arithmetic as getWindDirectionName but returns fixed English compass codes; the
     * context argument is not read.
     */
    public static String getWindDirectionCode(double angle, Context context) {
        String sector[] = {
                "N",
                "NNE",
                "NE",
                "ENE",
                "E",
                "ESE",
                "SE",
                "SSE",
                "S",
                "SSW",
                "SW",
                "WSW",
                "W",
                "WNW",
                "NW",
                "NNW"
        };

        int index = (int) ((angle + 11.25) / 22.5);
        return sector[index % 16];
    }

    /**
     * Linear search of the running app processes for an exact, case-sensitive name match; the loop
     * stops at the first hit.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> services = manager.getRunningAppProcesses();
        boolean isRunning = false;
        for (int i = 0; i < services.size(); i++) {
            if (services.get(i).processName
                    .equals(processName)) {
                isRunning = true;
                break;
            }
        }

        return isRunning;

    }

    /**
     * Below Android M, overlay permission is granted at install time, so the check is skipped and
     * the result is true. From M on, the runtime Settings check decides. A null context gives
     * false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canDrawOverlays(Context context) {
        if (context == null)
            return false;
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system overlay-permission screen for this package. From an Activity it uses
     * request code 1102, so the result arrives in that activity's onActivityResult. Any other
     * context uses a plain startActivity. A null context or any failure returns silently.
     */
    public static void requestOverlayPermission(Context context) {
        try {
            if (context == null)
                return;

            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, 1102);
            } else {
                context.startActivity(intent);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns the input unchanged when it is null or encoding fails. URLEncoder turns spaces into
     * "+", and urlDecode turns them back.
     */
    public static String urlEncode(String content) {
        String results = content;
        try {
            if (content != null)
                results = URLEncoder.encode(content, "utf-8");
        } catch (Exception ex) {
        }
        return results;
    }

    public static String urlDecode(String content) {
        String results = content;
        try {
            if (content != null)
                results = URLDecoder.decode(content, "utf-8");
        } catch (Exception ex) {
        }
        return results;
    }

    /**
     * Compares fully qualified class names against every running service and logs the first match.
     * Matches are found only for services the system still reports to this app.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                DebugLog.loge(service.service.getClassName() + " is running");
                return true;
            }
        }

        return false;
    }

    /**
     * Stops the LockScreen service only when it is reported as running; any failure is swallowed.
     */
    public static void stopLockScreen(Context context) {
        try {
            if (isServiceRunning(context, LockScreen.class)) {
                Intent lockScreen = new Intent(context, LockScreen.class);
                context.stopService(lockScreen);
            }
        } catch (Exception ex) {
        }
    }

    //Base 64
    // Gzip + Base64, padded with 5 random characters at the start, after the 10th character and at the end
    public static String compressAndEncode(String input) {
        // Base64.DEFAULT breaks the output into lines, and the replace below removes those breaks.
        // URL encoding then escapes the "+", "/" and "=" that Base64 can contain. The split at 10
        // needs at least 10 Base64 characters, which gzip's header and trailer always give.
        String encoded = Base64.encodeToString(gzipCompress(input), Base64.DEFAULT);
        return urlEncode((randomAlphanumeric(5) + encoded.substring(0, 10) + randomAlphanumeric(5) + encoded.substring(10) + randomAlphanumeric(5)).replace("\n", ""));
    }

    /**
     * Undoes the padding by position: for a layout of 5 random, 10 data, 5 random, N data and 5
     * random characters, dropping the first and last 5 leaves 10 + 5 + N, and joining the first 10
     * with everything from 15 rebuilds the Base64 text. The decompressed text is then URL-decoded.
     * Null or empty input gives null, and any failure also gives null.
     */
    public static String decodeAndDecompress(String input) {
        String result = null;
        try {
            if (input != null && !input.isEmpty()) {
                String parse = input.substring(0, input.length() - 5).substring(5);
                result = urlDecode(decompressToString(Base64.decode(parse.substring(0, 10) + parse.substring(15), Base64.DEFAULT)));
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Gzips the UTF-8 bytes of the content. close() must come before toByteArray(), because
     * closing writes the gzip trailer; reading the buffer earlier would give a truncated stream.
     * Any failure returns null.
     */
    private static byte[] gzipCompress(String content) {
        byte[] compressed = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(content.length());
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(content.getBytes("UTF-8"));
            gzip.close();
            compressed = bos.toByteArray();
            bos.close();
        } catch (Exception e) {
            compressed = null;
        }
        return compressed;
    }

    /**
     * Null or empty input gives "". Data with the gzip header is decompressed as UTF-8; anything
     * else is decoded with the platform default charset as plain text.
     */
    private static String decompressToString(byte[] compressed) {
        String result = "";
        if (compressed == null || compressed.length == 0) {
            return result;
        }

        try {
            if (isGzipped(compressed)) {

                GZIPInputStream gStream = new GZIPInputStream(new ByteArrayInputStream(compressed));
                BufferedReader reader = new BufferedReader(new InputStreamReader(gStream, "UTF-8"));
                StringBuffer out = new StringBuffer();
                // readLine drops line terminators, so multi-line content comes back joined with no
                // line breaks.
                for (String line; (line = reader.readLine()) != null; ) {
                    out.append(line);
                }

                // The result is assigned only after the loop completes, so a read failure partway
                // leaves the empty string rather than partial text.
                result = out.toString();

            } else {
                result = new String(compressed);
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Checks the two gzip magic bytes, low byte first, as the format stores them. It needs at
     * least two bytes: a one-byte array throws here, and decompressToString's catch then returns
     * "".
     */
    private static boolean isGzipped(final byte[] compressed) {
        return (compressed[0] == (byte) (GZIPInputStream.GZIP_MAGIC)) && (compressed[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8));
    }

    /**
     * Draws each character uniformly from the 62 letters and digits through SecureRandom. A count
     * of 0 gives "".
     */
    private static String randomAlphanumeric(int count) {
        final String ALPHANUM = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom rnd = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            sb.append(ALPHANUM.charAt(rnd.nextInt(ALPHANUM.length())));
        }
        return sb.toString();
    }

    /**
     * The timestamp is in milliseconds and is formatted in the device's default time zone and
     * locale. A new formatter is built on each call, so the method can be called from any thread.
     */
    public static String formatDateMillis(long timeStamp, String format) {
        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(format);
        String date = dateFormat.format(timeStamp);
        return date;
    }

    /**
     * Closes any dialog already open before creating a new one, so only the latest remains. The
     * context must be able to show windows, such as a live activity; failures are swallowed and
     * leave the field holding the dialog that failed to show.
     */
    public static void showProgress(Context context, String content) {
        dismissProgress();
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(content);
            progressDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Safe to call when no dialog exists. The field is cleared even when the dialog was not
     * showing.
     */
    public static void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Builds a cancelable dialog with only an OK button; title and content are left for the
     * caller. Returns null if building fails, so callers must check for null.
     */
    public static MaterialDialog createOkDialog(Context context) {
        MaterialDialog dialog = null;
        try {
            dialog = new MaterialDialog.Builder(context).cancelable(true).positiveText(context.getString(R.string.lbl_ok)).build();
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }

        return dialog;
    }

    /**
     * Only the GPS provider is checked; network-based location does not count.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gpsEnabled;
    }

    /**
     * Uses the same resource as placeholder and error image, so the view shows that drawable while
     * loading and on failure. dontAnimate skips the fade-in. A null context skips loading.
     */
    public static void loadImage(Context context, int resid, ImageView imageView) {
        try {
            if (context != null)
                Glide.with(context).load(Integer.valueOf(resid)).dontAnimate().placeholder(resid).error(resid).into(imageView);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    //joda-time.jar
    public static String formatDateInZone(long millis, String zoneId, String format) {
        // An unknown or null zone ID makes forID throw, and the fallback then formats in the
        // device's default zone. The pattern uses Joda-Time syntax.
        DateTime dateTime = new DateTime(millis);
        try {
            dateTime = dateTime.withZone(DateTimeZone.forID(zoneId));
        } catch (Exception ex) {
            zoneId = DateTimeZone.forTimeZone(TimeZone.getDefault()).toString();
            dateTime = dateTime.withZone(DateTimeZone.forID(zoneId));
        }
        return dateTime.toString(DateTimeFormat.forPattern(format));
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks. The letter đ has no
     * such split, so it is replaced by hand before the marks are stripped. Any remaining non-ASCII
     * character is then dropped, so "Hà Nội" becomes "Ha Noi". A null input makes normalize throw,
     * and the catch returns null.
     */
    public static String removeDiacritics(String str) {
        try {
            str = Normalizer.normalize(str, Normalizer.Form.NFD);
            str = str.replaceAll("đ", "d");
            str = str.replaceAll("Đ", "D");
            str = str.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
            str = str.replaceAll("[^\\p{ASCII}]", "");
            str = str.replaceAll("\\p{M}", "");
        } catch (Exception ex) {
        }
        return str;
    }

    /**
     * Reads assets/cities/<city>.txt as UTF-8 and joins its lines with no separators, trimmed. A
     * missing or unreadable file is logged and gives "". The finally block closes the reader on
     * every path, including the early return.
     */
    public static String readAssetText(Context context, String city) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(context.getAssets().open(String.format("cities/%s.txt", city)),
                    "UTF-8"));

            String line;
            StringBuilder city_content = new StringBuilder();
            while ((line = in.readLine()) != null)
                city_content.append(line);
            return city_content.toString().trim();
        } catch (IOException e) {
            DebugLog.loge(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return "";
    }

    /**
     * StringBuilder writes null as "null", so (null, 5) gives "null,5". Coordinates 21.0 and 105.8
     * give "21.0,105.8".
     */
    public static String joinWithComma(Object param1, Object param2) {
        String param = "";
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(param1).append(",").append(param2);
            param = builder.toString().trim();
        } catch (Exception ex) {
            DebugLog.loge(ex);

        }
        return param;
    }

    /**
     * Sends an explicit update broadcast to this provider with the IDs of all its placed widgets.
     * When no widget of this kind is on the home screen, no broadcast is sent. The other three
     * update methods follow the same steps for their own providers.
     */
    public static void updateBasicWidget(Context ctx) {
        if (ctx != null) {
            try {
                Intent intent = new Intent(ctx, WidgetProvider.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
                ComponentName component = new ComponentName(ctx, WidgetProvider.class);
                int[] widgetIds = manager.getAppWidgetIds(component);
                if (widgetIds != null && widgetIds.length > 0) {
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                    ctx.sendBroadcast(intent);
                }
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
    }

    public static void updateNewTransWidget(Context ctx) {
        if (ctx != null) {
            try {
                Intent intent = new Intent(ctx, NewWidgetProviderTrans.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
                ComponentName component = new ComponentName(ctx, NewWidgetProviderTrans.class);
                int[] widgetIds = manager.getAppWidgetIds(component);
                if (widgetIds != null && widgetIds.length > 0) {
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                    ctx.sendBroadcast(intent);
                }
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
    }

    public static void updateKWidget(Context ctx) {
        if (ctx != null) {
            try {
                Intent intent = new Intent(ctx, KWidgetProvider.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
                ComponentName component = new ComponentName(ctx, KWidgetProvider.class);
                int[] widgetIds = manager.getAppWidgetIds(component);
                if (widgetIds != null && widgetIds.length > 0) {
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                    ctx.sendBroadcast(intent);
                }
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
    }

    public static void updateTransWidget(Context ctx) {
        if (ctx != null) {
            try {
                Intent intent = new Intent(ctx, WidgetProviderTrans.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
                ComponentName component = new ComponentName(ctx, WidgetProviderTrans.class);
                int[] widgetIds = manager.getAppWidgetIds(component);
                if (widgetIds != null && widgetIds.length > 0) {
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                    ctx.sendBroadcast(intent);
                }
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
    }

    /**
     * commitAllowingStateLoss lets the add run even after the activity has saved its state, when
     * commit would throw; in that case the change can be lost if the activity is restored.
     */
    public static void addFragment(FragmentManager manager, String tag, Fragment fragment, int rootId) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(rootId, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Refreshes all four widget kinds. Each update method catches its own failure, so one
     * provider's error does not stop the others.
     */
    public static void refreshAllWidgets(Context context) {
        updateBasicWidget(context);
        updateTransWidget(context);
        updateNewTransWidget(context);
        updateKWidget(context);
    }
}
