package com.ralretra.forecastpro.weather.units;

/**
 * The distance unit (wind speed, precipitation).
 * Screens register here; a change calls onDistanceUnitChanged on each DistanceUnitListener.
 */
public class DistanceUnit {
    private static final UnitListeners LISTENERS = new UnitListeners() {
        @Override
        void dispatch(Object l) {
            if (l instanceof DistanceUnitListener) ((DistanceUnitListener) l).onDistanceUnitChanged();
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
