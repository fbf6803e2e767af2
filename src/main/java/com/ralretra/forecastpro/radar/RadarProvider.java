/*
 * Chooses between the Windy and Dark Sky radar back ends with one static flag that both methods
 * read. The picker types and the page built from them match only while the flag stays the same
 * between the two calls.
 */
package com.ralretra.forecastpro.radar;

import android.content.Context;

import com.ralretra.forecastpro.models.AppSettings;
import com.ralretra.forecastpro.models.radar.RadarType;

import java.util.List;

public class RadarProvider {
    public static boolean useWindy = true;

    public static List<RadarType> getRadarTypes(Context context) {
        return useWindy ? WindyRadar.getRadarTypes(context) : DarkSkyRadarUtils.getRadarTypes(context);
    }

    /**
     * The Windy branch returns a full HTML page, while the Dark Sky branch returns a request
     * string, so callers must handle both kinds of result.
     */
    public static String buildRadarPage(String radarType, double lat, double lon, AppSettings settings) {
        return useWindy ?
                WindyRadar.buildWindyHtml(WindyRadar.toLayerKey(radarType), lat, lon, WindyRadar
                        .getUnitLabel(settings, radarType)) :
                DarkSkyRadarUtils.buildDarkSkyUrl(DarkSkyRadarUtils.toLayerKey(radarType), lat, lon, DarkSkyRadarUtils
                        .getUnitSuffix(settings, radarType));
    }

}
