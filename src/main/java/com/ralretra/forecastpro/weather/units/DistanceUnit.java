package com.ralretra.forecastpro.weather.units;

import com.ralretra.forecastpro.weather.listeners.screenstate.ScreenStateListener;

/**
 * The distance unit (wind speed, precipitation). Screens register here (also under weather.events.DistanceUnit and
 * WeatherSettings.DistanceUnit); a change calls onLoadComplete or onWeatherUpdated on each.
 */
public class DistanceUnit {
    public static final UnitListeners LISTENERS = new UnitListeners() {
        @Override
        void dispatch(Object l) {
            if (l instanceof ScreenStateListener) ((ScreenStateListener) l).onLoadComplete();
            if (l instanceof com.ralretra.forecastpro.weather.listener.screen.ScreenStateListener)
                ((com.ralretra.forecastpro.weather.listener.screen.ScreenStateListener) l).onWeatherUpdated();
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
