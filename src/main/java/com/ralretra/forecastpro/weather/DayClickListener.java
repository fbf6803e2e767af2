package com.ralretra.forecastpro.weather;

import android.view.View;

/**
 * A touch going down in a list of a weather page. The home page handles it as onSectionTouchDown,
 * the lock screen as onPageTouch; onTouchDown reaches both.
 */
public interface DayClickListener extends HourItemTouchListener {
    default void onSectionTouchDown(View v, int position) {
    }

    default void onPageTouch(View v, int position) {
    }

    default void onTouchDown(View v, int position) {
        onSectionTouchDown(v, position);
        onPageTouch(v, position);
    }

    @Override
    default void onHourTouch(View v, int position) {
        onTouchDown(v, position);
    }
}
