/*
 * Turns the layer names offered in the radar picker into the field key and units suffix of an
 * embedded Dark Sky map, and builds that map's request string. getRadarTypes stores each enum
 * constant's name as the entry's type string; toLayerKey and getUnitSuffix later take that same
 * string and map it to a field key and a suffix, which buildDarkSkyUrl joins with the coordinates.
 * getRadarModels separately yields fixed numeric bands. Every method is static and no state is
 * shared between calls.
 */
package com.ralretra.forecastpro.radar;

import android.content.Context;

import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.models.AppSettings;
import com.ralretra.forecastpro.models.radar.RadarModel;
import com.ralretra.forecastpro.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public class DarkSkyRadarUtils {
    /**
     * The constant names, through toString, are the type strings written by getRadarTypes and
     * matched again in toLayerKey and getUnitSuffix, so a rename here changes both sides together.
     */
    enum DarkSkyLayer {
        TEMPERATURE, APPARENT_TEMPERATURE, RADAR, PRECIPITATION_RATE, WIND_SPEED, WIND_GUST, DEW_POINT, UV_INDEX, SEA_LEVEL_PRESSURE, OZONE, EMOJI
    }

    /**
     * Maps a type string to the snake_case field key by comparing it against each constant name in
     * turn. Only TEMPERATURE is compared case-sensitively; the rest ignore case, so "wind_gust"
     * matches WIND_GUST and gives "wind_gust". A null argument throws at the first equals.
     */
    public static String toLayerKey(String layerType) {
        // Default for any string that matches no constant, so the result is never null; lowercase
        // "temperature" also ends up here through the default.
        String layerKey = "temperature";
        if (layerType.equals(DarkSkyLayer.TEMPERATURE.toString())) {
            layerKey = "temperature";
        } else if (layerType.equalsIgnoreCase(DarkSkyLayer.APPARENT_TEMPERATURE.toString())) {
            layerKey = "apparent_temperature";
        } else if (layerType.equalsIgnoreCase(DarkSkyLayer.RADAR.toString())) {
            layerKey = "radar";
        } else if (layerType.equalsIgnoreCase(DarkSkyLayer.PRECIPITATION_RATE.toString())) {
            layerKey = "precipitation_rate";
        } else if (layerType.equalsIgnoreCase(DarkSkyLayer.WIND_SPEED.toString())) {
            layerKey = "wind_speed";
        } else if (layerType.equalsIgnoreCase(DarkSkyLayer.WIND_GUST.toString())) {
            layerKey = "wind_gust";
        } else if (layerType.equalsIgnoreCase(DarkSkyLayer.DEW_POINT.toString())) {
            layerKey = "dew_point";
        } else if (layerType.equalsIgnoreCase(DarkSkyLayer.UV_INDEX.toString())) {
            layerKey = "uv_index";
        } else if (layerType.equalsIgnoreCase(DarkSkyLayer.SEA_LEVEL_PRESSURE.toString())) {
            layerKey = "sea_level_pressure";
        } else if (layerType.equalsIgnoreCase(DarkSkyLayer.OZONE.toString())) {
            layerKey = "ozone";
        } else if (layerType.equalsIgnoreCase(DarkSkyLayer.EMOJI.toString())) {
            layerKey = "emoji";
        }
        return layerKey;
    }

    /**
     * Builds the eleven selectable layers in display order, each pairing a localized label, the
     * constant name as type string, and an idle and an active icon; RADAR and PRECIPITATION_RATE
     * share the rain icons.
     */
    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> radars = new ArrayList<>();
        radars.add(new RadarType(context.getString(R.string.lbl_temperature), DarkSkyLayer.TEMPERATURE.toString(), R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));
        radars.add(new RadarType(context.getString(R.string.lbl_fell_live), DarkSkyLayer.APPARENT_TEMPERATURE.toString(), R.drawable.ic_fell_like, R.drawable.ic_fell_like_active));
        radars.add(new RadarType(context.getString(R.string.lbl_radar), DarkSkyLayer.RADAR.toString(), R.drawable.ic_rain, R.drawable.ic_rain_active));
        radars.add(new RadarType(context.getString(R.string.lbl_forecast), DarkSkyLayer.PRECIPITATION_RATE.toString(), R.drawable.ic_rain, R.drawable.ic_rain_active));
        radars.add(new RadarType(context.getString(R.string.lbl_wind_speed), DarkSkyLayer.WIND_SPEED.toString(), R.drawable.ic_wind, R.drawable.ic_wind_active));
        radars.add(new RadarType(context.getString(R.string.lbl_wind_gust), DarkSkyLayer.WIND_GUST.toString(), R.drawable.ic_wind_gusts, R.drawable.ic_wind_gusts_active));
        radars.add(new RadarType(context.getString(R.string.lbl_dew_point), DarkSkyLayer.DEW_POINT.toString(), R.drawable.ic_swell, R
                .drawable.ic_swell_active));
        radars.add(new RadarType(context.getString(R.string.lbl_index_uv), DarkSkyLayer.UV_INDEX.toString(), R.drawable.ic_uv_index, R.drawable.ic_uv_index_active));
        radars.add(new RadarType(context.getString(R.string.lbl_msl_pressure), DarkSkyLayer.SEA_LEVEL_PRESSURE.toString(), R
                .drawable.ic_perssure, R.drawable.ic_perssure_active));
        // The regex "\\:" matches a literal colon, so any colon in the ozone label is dropped
        // before it is shown.
        radars.add(new RadarType(context.getString(R.string.lbl_ozone).replaceAll("\\:", ""), DarkSkyLayer.OZONE.toString(), R
                .drawable.ic_ozone, R.drawable.ic_ozone_active));
        radars.add(new RadarType(context.getString(R.string.lbl_emoji), DarkSkyLayer.EMOJI.toString(), R.drawable.ic_low_cloud, R.drawable.ic_low_cloud_active));
        return radars;
    }

    /**
     * Temperature layers follow settings.temperature ("F" gives "_f", anything else "_c"). Wind
     * speed and gust, and also radar and precipitation rate, follow settings.windSpeed compared
     * case-insensitively, so "mph" picks the first choice. Every other layer, including unknown
     * strings, gets "_hpa".
     */
    public static String getUnitSuffix(AppSettings settings, String layerType) {
        if (!layerType.equalsIgnoreCase(DarkSkyLayer.TEMPERATURE.toString()) &&
                !layerType.equalsIgnoreCase(DarkSkyLayer.APPARENT_TEMPERATURE.toString())) {
            if (layerType.equalsIgnoreCase(DarkSkyLayer.WIND_SPEED.toString()) || layerType
                    .equalsIgnoreCase(DarkSkyLayer.WIND_GUST.toString())) {
                return settings.windSpeed.equalsIgnoreCase("Mph") ? "_mph" : "_kmph";
            }
            if (layerType.equalsIgnoreCase(DarkSkyLayer.RADAR.toString()) || layerType
                    .equalsIgnoreCase(DarkSkyLayer.PRECIPITATION_RATE.toString())) {
                return settings.windSpeed.equalsIgnoreCase("Mph") ? "_mmph" : "_inph";
            }
            return "_hpa";
        } else {
            return settings.temperature.equalsIgnoreCase("F") ? "_f" : "_c";
        }
    }

    /**
     * Yields twenty adjacent bands of width 5: i runs -50, -45 … 45, giving (-50,-45) first and
     * (45,50) last; the loop stops once i reaches 50.
     */
    public static List<RadarModel> getRadarModels() {
        List<RadarModel> models = new ArrayList<>();
        for (int i = -50; i < 50; i += 5) {
            models.add(new RadarModel(i, i + 5));
        }
        return models;
    }

    /**
     * Puts the layer key after "@", then latitude, longitude and a fixed zoom of 7 ahead of ".js",
     * then a query that embeds the map with time and field controls off and sets the default field
     * and units. The doubles are appended through Double.toString, so very small values appear in
     * exponent form such as 1.0E-4.
     */
    public static String buildDarkSkyUrl(String layerKey, double latitude, double longitude, String unit) {
        StringBuilder html = new StringBuilder("https://maps.darksky.net/");
        try {
            html.append("@").append(layerKey);
            html.append(",").append(latitude);
            html.append(",").append(longitude);
            html.append(",7.js");
            html.append("?embed=true&timeControl=false&fieldControl=false");
            html.append("&defaultField=").append(layerKey);
            html.append("&defaultUnits=").append(unit);
        } catch (Exception e) {
        }
        return html.toString().trim();
    }
}
