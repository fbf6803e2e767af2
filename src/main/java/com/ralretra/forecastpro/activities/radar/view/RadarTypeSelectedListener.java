/*
 * Callback through which RadarTypeAdapter reports the RadarType of a clicked tile.
 */
package com.ralretra.forecastpro.activities.radar.view;

import com.ralretra.forecastpro.models.radar.RadarType;

public interface RadarTypeSelectedListener {
    void onTypeSelected(RadarType radarType);
}
