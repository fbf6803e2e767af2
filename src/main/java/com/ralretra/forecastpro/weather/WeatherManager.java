package com.ralretra.forecastpro.weather;

import com.ralretra.forecastpro.network.ResultListener;

/** Ties a weather screen to the listener its requests report to. */
public class WeatherManager {
    private final ResultListener listener;

    public WeatherManager(ResultListener listener) {
        this.listener = listener;
    }
}
