package com.ralretra.forecastpro.weather;

/** The lock-screen setting was switched; from names the screen that switched it. */
public interface SettingsChangeListener {
    void onLockScreenChanged(boolean serviceEnabled, String from);
}
