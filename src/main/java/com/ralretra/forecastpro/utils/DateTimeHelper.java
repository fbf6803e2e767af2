/*
 * Formats timestamps and the current time as text with Joda-Time. Some methods use a fixed UTC
 * offset; others use the device's default zone, and some also use the device's first configured
 * locale. Every method catches any exception, logs it and returns an empty string. So a bad
 * pattern, an out-of-range offset or a null context gives "" instead of a crash.
 */
package com.ralretra.forecastpro.utils;

import android.content.Context;
import android.os.Build;

import com.utility.DebugLog;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeHelper {
    /**
     * unixTimestamp is in milliseconds, as Joda's DateTime constructor expects. For example, 0
     * with offset 3600000 and pattern "HH:mm" gives "01:00".
     */
    public static String formatDateTime(long unixTimestamp, int timezoneOffsetInMillis, String format) {
        String result = "";
        try {
            DateTimeFormatter dtf = DateTimeFormat.forPattern(format);

            // A fixed offset with no daylight-saving rules. An offset beyond about ±24 hours
            // throws, and the method returns "".
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(timezoneOffsetInMillis);

            org.joda.time.DateTime dtOrg = new org.joda.time.DateTime(unixTimestamp, timeZone);
            result = dtf.print(dtOrg);

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return result;

    }

    public static String formatCurrentTime(int timezoneOffsetInMillis, String format) {
        String result = "";
        try {
            DateTimeFormatter dtf = DateTimeFormat.forPattern(format);

            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(timezoneOffsetInMillis);
            DateTime dtOrg = new org.joda.time.DateTime(System.currentTimeMillis(), timeZone);
            result = dtf.print(dtOrg);

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return result;

    }

    public static String formatLongDate(long unixTimestamp, int timezoneOffsetInMillis, Context context) {
        String result = "";
        try {
            Locale locale;
            // From Android N the locale list replaces the single locale field; its first entry is
            // the user's primary language.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }

            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(timezoneOffsetInMillis);
            DateTime dtOrg = new org.joda.time.DateTime(unixTimestamp, timeZone);
            // longDate is a locale-dependent style, so month names and field order follow the
            // locale rather than a fixed pattern.
            result = DateTimeFormat.longDate().withLocale(locale).print(dtOrg);

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return result;

    }

    public static String formatDateTimeLocalized(long unixTimestamp, int timezoneOffsetInMillis, String format, Context context) {
        String result = "";
        try {

            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }

            // Unlike formatDateTime, month and day names in the pattern are printed in the device
            // language.
            DateTimeFormatter dtf = DateTimeFormat.forPattern(format).withLocale(locale);
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(timezoneOffsetInMillis);
            org.joda.time.DateTime dtOrg = new org.joda.time.DateTime(unixTimestamp, timeZone);
            result = dtf.print(dtOrg);

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return result;

    }

    // Format: "M-"
    public static String formatShortDate(Context context) {
        String result = "";
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            long current = Calendar.getInstance().getTime().getTime();
            // Style "M-" means a medium date with no time part. Printing a millisecond value uses
            // the default time zone, not an offset given by the caller.
            result = DateTimeFormat.forStyle("M-").withLocale(locale).print(current);

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return result;


    }

    /**
     * Like formatShortDate, but with a pattern supplied by the caller, still in the device's
     * default zone.
     */
    public static String formatCurrentDate(Context context, String format) {
        String result = "";
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            long current = Calendar.getInstance().getTime().getTime();
            result = DateTimeFormat.forPattern(format).withLocale(locale).print(current);

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return result;

    }

}
