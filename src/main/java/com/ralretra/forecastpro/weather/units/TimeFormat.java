package com.ralretra.forecastpro.weather.units;

/**
 * The time format (12/24 hours).
 * Screens register here; a change calls onTimeFormatChanged on each TimeFormatListener.
 */
public class TimeFormat {
    private static final UnitListeners LISTENERS = new UnitListeners() {
        @Override
        void dispatch(Object l) {
            if (l instanceof TimeFormatListener) ((TimeFormatListener) l).onTimeFormatChanged();
        }
    };

    public static void register(Object listener) {
        LISTENERS.add(listener);
    }

    public static void unregister(Object listener) {
        LISTENERS.remove(listener);
    }

    public static void notifyChanged() {
        LISTENERS.onChanged();
    }
}
