package com.ralretra.forecastpro.weather.units;

/**
 * The time format (12/24 hours).
 * Screens register here; a change calls onTimeFormatChanged on each TimeFormatListener.
 */
public class TimeFormat {
    public static final UnitListeners LISTENERS = new UnitListeners() {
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
