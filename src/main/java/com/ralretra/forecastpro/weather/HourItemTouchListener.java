package com.ralretra.forecastpro.weather;

import android.view.View;

/** A touch going down on an hour of the hourly list. */
public interface HourItemTouchListener {
    void onHourTouch(View v, int position);
}
