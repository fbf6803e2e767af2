package com.ralretra.forecastpro.weather.units;

import com.ralretra.forecastpro.weather.listeners.timetick.TimeTickListener;

/**
 * The time format (12/24 hours). Screens register here (also under weather.events.TimeFormat and
 * WeatherSettings.TimeFormat); a change calls onUnitChanged or updateTime on each.
 */
public class TimeFormat {
    public static final UnitListeners LISTENERS = new UnitListeners() {
        @Override
        void dispatch(Object l) {
            if (l instanceof TimeTickListener) ((TimeTickListener) l).onUnitChanged();
            if (l instanceof com.ralretra.forecastpro.weather.listener.time.TimeTickListener)
                ((com.ralretra.forecastpro.weather.listener.time.TimeTickListener) l).updateTime();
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
