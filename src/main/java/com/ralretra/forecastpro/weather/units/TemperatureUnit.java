package com.ralretra.forecastpro.weather.units;

import com.ralretra.forecastpro.weather.listeners.pagetouch.PageTouchListener;

/**
 * The temperature unit (°C/°F). Screens register here (also under weather.events.TemperatureUnit and
 * WeatherSettings.TemperatureUnit); a change calls onLoadStart or onWeatherFailed on each.
 */
public class TemperatureUnit {
    public static final UnitListeners LISTENERS = new UnitListeners() {
        @Override
        void dispatch(Object l) {
            if (l instanceof PageTouchListener) ((PageTouchListener) l).onLoadStart();
            if (l instanceof com.ralretra.forecastpro.weather.listener.page.PageTouchListener)
                ((com.ralretra.forecastpro.weather.listener.page.PageTouchListener) l).onWeatherFailed();
        }
    };

    public static void register(Object listener) {
        LISTENERS.add(listener);
    }

    public static void unregister(Object listener) {
        LISTENERS.remove(listener);
    }

    public static void addListener(Object listener) {
        register(listener);
    }

    public static void removeListener(Object listener) {
        unregister(listener);
    }

    public static void notifyChanged() {
        LISTENERS.onChanged();
    }

    /** The setup screen rewrote every setting: all screens redraw. */
    public static void reset() {
        notifyChanged();
    }
}
