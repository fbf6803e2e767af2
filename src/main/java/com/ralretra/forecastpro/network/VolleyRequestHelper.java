/*
 * Sends HTTP GET requests through the app-wide Volley queue reached via BaseApplication and hands
 * the text body to a caller's callback. Each of the four methods builds a StringRequest whose
 * parser decodes the raw bytes as UTF-8. Each also tags the request so a caller can cancel earlier
 * requests with the same tag before enqueueing, and turns off the response cache. Three methods
 * run the body through WeatherUtils.decodeAndDecompress and use a single 5-second attempt;
 * requestGetSimple delivers the body as received and keeps Volley's default retry policy. Failures
 * go either to a ResponseCallback or, mapped to numeric codes, to a ResultListener.
 */
package com.ralretra.forecastpro.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.ralretra.forecastpro.utils.WeatherUtils;

public class VolleyRequestHelper {
    /**
     * On success the callback gets onResponse(true, body), with an empty string when decoding
     * yields null. On failure it gets the VolleyError object itself, also with true as the first
     * argument, so only the type of the second argument separates a failure from a success.
     */
    public void requestGet(final String getURL, String REQUEST_TAG, boolean cancelOlReq, final ResponseCallback callback) {
        StringRequest getRequest = new StringRequest(Request.Method.GET, getURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                deliverResponse(response);
            }

            public void deliverResponse(String response) {
                response = WeatherUtils.decodeAndDecompress(response);
                DebugLog.logd("response: " + response);
                if (callback != null)
                    callback.onResponse(true, (response != null) ? response : "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure is logged with the time of day, so it can be matched against the
                // enqueue log written at the end of this method.
                DebugLog.loge("TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss") + "\n" + error);
                if (callback != null)
                    callback.onResponse(true, error);
            }
        }) {
            // Decodes the body as UTF-8 whatever charset the response headers name. Cache metadata
            // is still read from the headers, but setShouldCache(false) keeps it from being
            // stored. If decoding throws, result stays null and that null is returned to Volley.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                Response<String> result = null;
                try {
                    parsed = new String(response.data, "UTF-8");
                    result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return result;
            }

        };
        // Timeout 5000 ms, zero retries and backoff multiplier 0 give a single attempt, which
        // fails with TimeoutError after 5 seconds without a response.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                0f));
        // Skips Volley's disk cache, so each call reaches the server.
        getRequest.setShouldCache(false);

        // If reaching the queue throws, the exception is swallowed: the request is not sent and
        // the callback is never called.
        try {
            // Cancelling by tag first means an earlier request still pending under the same tag
            // never reaches its listener, so only the newest response for that tag is delivered.
            if (cancelOlReq)
                BaseApplication.getInstance().getRequestQueue().cancelAll(REQUEST_TAG);
            BaseApplication.getInstance().addToRequestQueue(getRequest, REQUEST_TAG);
        } catch (Exception e) {
        }
        // Logged right after enqueueing, not when the response arrives.
        DebugLog.loge("getResponseFromRequestGet TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss"));
    }

    /**
     * Works like requestGet, but success calls listener.onSuccess(type, decodedBody, "") and
     * failure calls listener.onError with a numeric code chosen from the VolleyError subclass.
     * type is echoed back, so one listener can serve several kinds of request.
     */
    public void requestGetWithErrorCodes(final String getURL, String REQUEST_TAG, boolean cancelOlReq,
                                         final ResultListener listener, final RequestType type) {
        StringRequest getRequest = new StringRequest(Request.Method.GET, getURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                deliverResponse(response);
            }

            public void deliverResponse(String response) {
                response = WeatherUtils.decodeAndDecompress(response);
                DebugLog.logd("response: " + response);
                if (listener != null)
                    listener.onSuccess(type, response, "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());

                if (listener != null) {
                    // The order of the checks matters: in Volley, NoConnectionError is a subclass
                    // of NetworkError, so it must be tested first to yield 201; if it moved below,
                    // a lost connection would report 102. Example: a request that hits the
                    // 5-second limit reports 408.
                    if (error instanceof TimeoutError) {
                        listener.onError(type, 408, "Network Error");
                    } else if (error instanceof NoConnectionError) {
                        listener.onError(type, 201, "Network Error");
                    } else if (error instanceof AuthFailureError) {
                        listener.onError(type, 401, "Network Error");
                    } else if (error instanceof ServerError) {
                        // Codes here are local to the app, not HTTP statuses; a server error
                        // reports 100, a parse error 103 and any other failure 102.
                        listener.onError(type, 100, "Network Error");
                    } else if (error instanceof NetworkError) {
                        listener.onError(type, 102, "Network Error");
                    } else if (error instanceof ParseError) {
                        listener.onError(type, 103, "Network Error");
                    } else {
                        // A plain VolleyError, or any subclass not matched above, also reports
                        // 102.
                        listener.onError(type, 102, "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                Response<String> result = null;
                try {
                    parsed = new String(response.data, "UTF-8");
                    result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return result;
            }
        };

        // Same single 5-second attempt as requestGet.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                0f));
        getRequest.setShouldCache(false);

        try {
            if (cancelOlReq)
                BaseApplication.getInstance().getRequestQueue().cancelAll(REQUEST_TAG);
            BaseApplication.getInstance().addToRequestQueue(getRequest, REQUEST_TAG);
        } catch (Exception e) {
        }
    }

    /**
     * Same as requestGetWithErrorCodes, but extra is handed back unchanged as the third argument
     * of onSuccess.
     */
    public void requestGetWithExtra(final String getURL, String REQUEST_TAG, boolean cancelOlReq,
                                    final ResultListener listener, final RequestType type, final String extra) {
        StringRequest getRequest = new StringRequest(Request.Method.GET, getURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                deliverResponse(response);
            }

            public void deliverResponse(String response) {
                // decodeAndDecompress runs twice on the same raw body, once for the log and once
                // for the value handed to the listener.
                DebugLog.logd("response: " + WeatherUtils.decodeAndDecompress(response));
                if (listener != null)
                    listener.onSuccess(type, WeatherUtils.decodeAndDecompress(response), extra);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                // Unlike requestGetWithErrorCodes, this failure is also logged with the time of
                // day.
                DebugLog.loge("TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss") + "\n" + error);

                if (listener != null) {
                    if (error instanceof TimeoutError) {
                        listener.onError(type, 408, "Network Error");
                    } else if (error instanceof NoConnectionError) {
                        listener.onError(type, 201, "Network Error");
                    } else if (error instanceof AuthFailureError) {
                        listener.onError(type, 401, "Network Error");
                    } else if (error instanceof ServerError) {
                        listener.onError(type, 100, "Network Error");
                    } else if (error instanceof NetworkError) {
                        listener.onError(type, 102, "Network Error");
                    } else if (error instanceof ParseError) {
                        listener.onError(type, 103, "Network Error");
                    } else {
                        listener.onError(type, 102, "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                Response<String> result = null;
                try {
                    parsed = new String(response.data, "UTF-8");
                    result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return result;
            }

        };
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                0f));
        getRequest.setShouldCache(false);
        try {
            if (cancelOlReq)
                BaseApplication.getInstance().getRequestQueue().cancelAll(REQUEST_TAG);
            BaseApplication.getInstance().addToRequestQueue(getRequest, REQUEST_TAG);

            // This log sits inside the try, so it is skipped when enqueueing throws, unlike in
            // requestGet.
            DebugLog.loge("getResponseFromRequestGet TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss"));
        } catch (Exception e) {
        }
    }

    /**
     * Delivers the body exactly as decoded from UTF-8, without decodeAndDecompress, as
     * onResponse(true, body). Failure sends onResponse(false, String.valueOf(error)), the error's
     * text form. No retry policy is set here, so the defaults of Volley's DefaultRetryPolicy
     * apply.
     */
    public void requestGetSimple(final Context context, final String getURL, String REQUEST_TAG, boolean cancelOlReq, final ResponseCallback callback) {
        StringRequest getRequest = new StringRequest(Request.Method.GET, getURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                deliverResponse(response);
            }

            public void deliverResponse(String response) {
                if (callback != null)
                    callback.onResponse(true, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null)
                    callback.onResponse(false, String.valueOf(error));
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                Response<String> result = null;
                try {
                    parsed = new String(response.data, "UTF-8");
                    result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return result;
            }
        };
        getRequest.setShouldCache(false);
        try {
            if (cancelOlReq)
                BaseApplication.getInstance().getRequestQueue().cancelAll(REQUEST_TAG);
            BaseApplication.getInstance().addToRequestQueue(getRequest, REQUEST_TAG);
        } catch (Exception e) {
        }
    }
}
