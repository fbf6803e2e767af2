package com.ralretra.forecastpro.weather.units;

/**
 * The temperature unit (°C/°F).
 * Screens register here; a change calls onTemperatureUnitChanged on each TemperatureUnitListener.
 */
public class TemperatureUnit {
    private static final UnitListeners LISTENERS = new UnitListeners() {
        @Override
        void dispatch(Object l) {
            if (l instanceof TemperatureUnitListener) ((TemperatureUnitListener) l).onTemperatureUnitChanged();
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
