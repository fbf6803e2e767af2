package com.ralretra.forecastpro.weather;

/** The lock screen's unlock bar: a swipe begins, or reaches the end and asks to unlock. */
public interface UnlockActionHandler {
    void onUnlockRequested();

    void onSwipeStart();
}
