/*
 * Generates self-contained HTML pages that load Leaflet and the Windy boot script, then configure
 * the map through a windytyInit object and a windytyMain function. getRadarTypes stores each enum
 * constant name as the entry's type string. toLayerKey turns that string into an overlay key and
 * getUnitLabel into a metric label, and buildWindyHtml writes both into the script. The public
 * static size fields are read each time a page is built, so a change affects only pages built
 * afterwards. The compact variant draws a smaller, wider-zoomed wind map.
 */
package com.ralretra.forecastpro.radar;

import android.content.Context;

import com.utility.DebugLog;
import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.models.AppSettings;
import com.ralretra.forecastpro.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public class WindyRadar {
    /**
     * Pixel height and width of the full map div; mutable and read at build time by
     * buildWindyHtml.
     */
    public static int mapWidth = 360;
    public static int mapHeight = 560;

    /**
     * Pixel size of the div in the compact page, read by buildWindyCompactHtml.
     */
    public static int compactWidth = 360;
    public static int compactHeight = 200;

    // windytv overlay values: wind, waves, rain, clouds, temp, pressure, currents, rh
    public enum WindyLayer {
        /**
         * Constant names are the type strings that toLayerKey maps to the overlay keys listed
         * above, with HUMIDITY becoming "rh".
         */
        WIND, RAIN_SNOW, TEMPERATURE, CLOUDS, HUMIDITY, PRESSURE, WAVES, CURRENTS
    }

    /**
     * Compares the type string against each constant name; WIND must match exactly, the rest
     * ignore case. Any unmatched string falls back to "temp", so "humidity" gives "rh" but "wind"
     * in lowercase gives "temp". A null argument throws at the first equals.
     */
    public static String toLayerKey(String layerType) {
        String layerKey = "temp";

        if (layerType.equals(WindyLayer.WIND.toString())) {
            layerKey = "wind";
        } else if (layerType.equalsIgnoreCase(WindyLayer.RAIN_SNOW.toString())) {
            layerKey = "rain";
        } else if (layerType.equalsIgnoreCase(WindyLayer.TEMPERATURE.toString())) {
            layerKey = "temp";
        } else if (layerType.equalsIgnoreCase(WindyLayer.CLOUDS.toString())) {
            layerKey = "clouds";
        } else if (layerType.equalsIgnoreCase(WindyLayer.HUMIDITY.toString())) {
            layerKey = "rh";
        } else if (layerType.equalsIgnoreCase(WindyLayer.PRESSURE.toString())) {
            layerKey = "pressure";
        } else if (layerType.equalsIgnoreCase(WindyLayer.WAVES.toString())) {
            layerKey = "waves";
        } else if (layerType.equalsIgnoreCase(WindyLayer.CURRENTS.toString())) {
            layerKey = "currents";
        }

        return layerKey;
    }

    /**
     * Temperature follows settings.temperature ("F" gives "°F", otherwise "°C"). Wind, pressure,
     * clouds and waves all follow settings.windSpeed, where a case-insensitive "Mph" selects the
     * first label. For example, PRESSURE with "mph" gives "inHg". RAIN_SNOW, HUMIDITY, CURRENTS
     * and unknown strings return "hPa".
     */
    public static String getUnitLabel(AppSettings settings, String layerType) {
        if (layerType.equalsIgnoreCase(WindyLayer.TEMPERATURE.toString())) {
            return settings.temperature.equalsIgnoreCase("F") ? "°F" : "°C";
        } else if (layerType.equalsIgnoreCase(WindyLayer.WIND.toString())) {
            return settings.windSpeed.equalsIgnoreCase("Mph") ? "mph" : "km/h";
        } else if (layerType.equalsIgnoreCase(WindyLayer.PRESSURE.toString())) {
            return settings.windSpeed.equalsIgnoreCase("Mph") ? "inHg" : "hPa";
        } else if (layerType.equalsIgnoreCase(WindyLayer.CLOUDS.toString())) {
            return settings.windSpeed.equalsIgnoreCase("Mph") ? "in" : "mm";
        } else if (layerType.equalsIgnoreCase(WindyLayer.WAVES.toString())) {
            return settings.windSpeed.equalsIgnoreCase("Mph") ? "ft" : "m";
        } else {
            return "hPa";
        }
    }

    /**
     * Builds the eight selectable overlays in display order with localized labels and idle and
     * active icons. Colons are stripped from the wind and humidity labels just as getLayerLabel
     * does, so the two methods must change together to keep the shown names equal.
     */
    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> radars = new ArrayList<>();

        radars.add(new RadarType(context.getString(R.string.wind).replaceAll("\\:", ""), WindyLayer.WIND
                .toString(), R.drawable.ic_wind, R.drawable.ic_wind_active));
        radars.add(new RadarType(context.getString(R.string.lbl_rain_snow), WindyLayer.RAIN_SNOW.toString(), R.drawable
                .ic_rain, R.drawable.ic_rain_active));
        radars.add(new RadarType(context.getString(R.string.settings_temperature), WindyLayer.TEMPERATURE.toString(), R
                .drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));
        radars.add(new RadarType(context.getString(R.string.lbl_clouds), WindyLayer.CLOUDS.toString(), R.drawable
                .ic_clouds_radar, R.drawable.ic_clouds_radar_active));
        radars.add(new RadarType(context.getString(R.string.details_weather_humidity).replaceAll("\\:", ""),
                WindyLayer.HUMIDITY.toString(), R.drawable.ic_humidity, R.drawable.ic_humidity_active));
        radars.add(new RadarType(context.getString(R.string.lbl_pressure), WindyLayer.PRESSURE.toString(), R.drawable
                .ic_perssure, R.drawable.ic_perssure_active));
        radars.add(new RadarType(context.getString(R.string.lbl_waves), WindyLayer.WAVES.toString(), R.drawable
                .ic_waves, R.drawable.ic_waves_active));
        radars.add(new RadarType(context.getString(R.string.lbl_currents), WindyLayer.CURRENTS.toString(), R.drawable
                .ic_currents, R.drawable.ic_currents_active));

        return radars;
    }

    /**
     * Gives the same label getRadarTypes shows for a type string, using the same mix of
     * case-sensitive WIND and case-insensitive other matches, and returns an empty string for
     * anything unknown.
     */
    public static String getLayerLabel(Context context, String layerType) {
        if (layerType.equals(WindyLayer.WIND.toString())) {
            return context.getString(R.string.wind).replaceAll("\\:", "");
        } else if (layerType.equalsIgnoreCase(WindyLayer.RAIN_SNOW.toString())) {
            return context.getString(R.string.lbl_rain_snow);
        } else if (layerType.equalsIgnoreCase(WindyLayer.TEMPERATURE.toString())) {
            return context.getString(R.string.settings_temperature);
        } else if (layerType.equalsIgnoreCase(WindyLayer.CLOUDS.toString())) {
            return context.getString(R.string.lbl_clouds);
        } else if (layerType.equalsIgnoreCase(WindyLayer.HUMIDITY.toString())) {
            return context.getString(R.string.details_weather_humidity).replaceAll("\\:", "");
        } else if (layerType.equalsIgnoreCase(WindyLayer.PRESSURE.toString())) {
            return context.getString(R.string.lbl_pressure);
        } else if (layerType.equalsIgnoreCase(WindyLayer.WAVES.toString())) {
            return context.getString(R.string.lbl_waves);
        } else if (layerType.equalsIgnoreCase(WindyLayer.CURRENTS.toString())) {
            return context.getString(R.string.lbl_currents);
        } else {
            return "";
        }
    }

    /**
     * Takes an overlay key as produced by toLayerKey, not a constant name, because the key is
     * inserted both into setOverlay and into the property path W.overlays.<key> of the generated
     * script.
     */
    public static String buildWindyHtml(String selectedOverlay, double latitude, double longitude, String unit) {
        DebugLog.loge("radar_type: " + selectedOverlay);
        // The humidity overlay is shown at the 550h level, everything else at the surface
        String level = "surface";
        if (selectedOverlay.equals("rh")) {
            level = "550h";
        }

        // The div is sized from mapHeight and mapWidth with negative margins. windytyInit carries
        // the key, the coordinates and a zoom of 7. windytyMain sets the overlay first, then that
        // overlay's metric, then the level. The coordinates are concatenated through
        // Double.toString.
        return "<html>\n" +
                "  <head>\n" +
                "    <script src=\"https://cdnjs.cloudflare.com/ajax/libs/leaflet/0.7.7/leaflet.js\"></script>\n" +
                "    <style type=\"text/css\">\n" +
                "      #windyty {    height: " + mapHeight + "px; width: " + mapWidth + "px; \n" +
                "                    margin-left: -8px; margin-right: 8px;\n" +
                "                    position: relative;\n" +
                "                    margin-top: -8px; }\n" +
                "    </style>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <div id=\"windyty\"></div>\n" +
                "    \n" +
                "    <script type=\"text/javascript\">\n" +
                "          \n" +
                "      var windytyInit = {\n" +
                "        key: 'YOUR_WINDY_API_KEY',\n" +
                "        lat: " + latitude + ", lon: " + longitude + ", zoom: 7,\n" +
                "      }  \n" +
                "\n" +
                "      function windytyMain(map) {\n" +
                "\t  \n" +
                "\t\tW.setOverlay('" + selectedOverlay + "');\n" +
                "\t\tW.overlays." + selectedOverlay + ".setMetric('" + unit + "');\n" +

                "\t\tW.setLevel('" + level + "');\n" +
                "        \n" +
                "      }\n" +
                "    </script>\n" +
                "    \n" +
                "\n" +
                "    <script async defer src=\"https://api.windytv.com/v2.3/boot.js\"></script> \n" +
                "  </body>\n" +
                "</html>";
    }

    /**
     * Same page layout as buildWindyHtml but sized from compactHeight and compactWidth at zoom 5,
     * with the overlay fixed to wind at the surface level. The unit should therefore be a wind
     * label, such as getUnitLabel(settings, "WIND"), which gives "mph" or "km/h".
     */
    public static String buildWindyCompactHtml(String selectedOverlay, double latitude, double longitude, String unit) {
        return "<html>\n" +
                "  <head>\n" +
                "    <script src=\"https://cdnjs.cloudflare.com/ajax/libs/leaflet/0.7.7/leaflet.js\"></script>\n" +
                "    <style type=\"text/css\">\n" +
                "      #windyty {    height: " + compactHeight + "px; width: " + compactWidth + "px; \n" +
                "                    margin-left: -8px; margin-right: 8px;\n" +
                "                    position: relative;\n" +
                "                    margin-top: -8px; }\n" +
                "    </style>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <div id=\"windyty\"></div>\n" +
                "    \n" +
                "    <script type=\"text/javascript\">\n" +
                "          \n" +
                "      var windytyInit = {\n" +
                "        key: 'YOUR_WINDY_API_KEY',\n" +
                "        lat: " + latitude + ", lon: " + longitude + ", zoom: 5,\n" +
                "      }  \n" +
                "\n" +
                "      function windytyMain(map) {\n" +
                "\t  \n" +
                "\t\tW.setOverlay('wind');\n" +
                "\t\tW.overlays.wind.setMetric('" + unit + "');\n" +

                "\t\tW.setLevel('surface');\n" +
                "        \n" +
                "      }\n" +
                "    </script>\n" +
                "    \n" +
                "\n" +
                "    <script async defer src=\"https://api.windytv.com/v2.3/boot.js\"></script> \n" +
                "  </body>\n" +
                "</html>";
    }
}
