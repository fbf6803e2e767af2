/*
 * Callback that reports the radar layer the user picked.
 */
package com.ralretra.forecastpro.activities.radar;

import com.ralretra.forecastpro.models.radar.RadarType;

public interface RadarTypeListener {

    void onRadarTypeChanged(RadarType radarType);
}
