package com.ralretra.forecastpro.network;

/**
 * Result of an untyped request: the body, or on failure the error (or its text).
 */
public interface ResponseCallback {
    void onResponse(boolean success, Object data);
}
