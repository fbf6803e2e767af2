package com.ralretra.forecastpro.weather;

import android.view.View;

/**
 * A tap on a section of a weather page. The lock screen handles it as onClick, the home page as
 * onSectionClick; every caller's name ends in handleClick, which reaches both.
 */
public interface ClickActionHandler extends HourItemClickListener {
    default void onClick(View v, boolean isLongClick) {
    }

    default void onSectionClick(View v, boolean isLongClick) {
    }

    default void handleClick(View v, boolean isLongClick) {
        onClick(v, isLongClick);
        onSectionClick(v, isLongClick);
    }

    default void onActionClick(View v, boolean isLongClick) {
        handleClick(v, isLongClick);
    }

    @Override
    default void onHourClick(View v, boolean isLongClick) {
        handleClick(v, isLongClick);
    }
}
