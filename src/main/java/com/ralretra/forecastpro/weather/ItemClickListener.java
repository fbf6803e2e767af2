package com.ralretra.forecastpro.weather;

import android.view.View;

/** A tap on a row of a list. */
public interface ItemClickListener {
    void onItemClick(View v, int position, boolean isLongClick);
}
