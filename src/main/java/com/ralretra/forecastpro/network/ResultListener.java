package com.ralretra.forecastpro.network;

/**
 * Result of a typed request: the decoded body with the caller's extra, or an error code.
 */
public interface ResultListener {
    void onSuccess(RequestType type, String response, String extra);

    void onError(RequestType type, int errorCode, String message);
}
