package com.ralretra.forecastpro.weather;

import android.view.View;

/** A tap on a section of a weather page, an hour of the hourly list or a button of the lock screen. */
public interface ClickActionHandler {
    void handleClick(View v, boolean isLongClick);
}
