package com.ralretra.forecastpro.weather;

import android.view.View;

/** A tap on an hour of the hourly list. */
public interface HourItemClickListener {
    void onHourClick(View v, boolean isLongClick);
}
