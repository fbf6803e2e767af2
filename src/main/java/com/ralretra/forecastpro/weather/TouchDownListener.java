package com.ralretra.forecastpro.weather;

import android.view.View;

/** A touch going down in a list of a weather page. */
public interface TouchDownListener {
    void onTouchDown(View v, int position);
}
