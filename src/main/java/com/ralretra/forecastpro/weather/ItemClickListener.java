package com.ralretra.forecastpro.weather;

import android.view.View;

/** A tap on a row of a list; on the home page's day list it is onDayOfWeekClick. */
public interface ItemClickListener {
    default void onItemClick(View v, int position, boolean isLongClick) {
        onDayOfWeekClick(v, position, isLongClick);
    }

    default void onDayOfWeekClick(View v, int position, boolean isLongClick) {
    }
}
