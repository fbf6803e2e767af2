// Stand-in for Google Play services com.google.android.gms.common.api.GoogleApiClient. There is no Play services app to
// bind to: connect() reports onConnected on the main thread (or onConnectionFailed when the device has no
// LocationManager); disconnect() drops the location updates requested through the client.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final List<Runnable> onDisconnect = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private Runnable pendingConnect;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        connectionCallbacks = builder.connectionCallbacks;
        failedListeners = builder.failedListeners;
    }

    public Context getContext() {
        return context;
    }

    /** Runs the given action at the next disconnect (used by the location stand-in to drop its listeners). */
    public void addDisconnectAction(Runnable action) {
        onDisconnect.add(action);
    }

    public void connect() {
        if (connected || pendingConnect != null) return;
        pendingConnect = new Runnable() {
            @Override
            public void run() {
                pendingConnect = null;
                int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                if (code == ConnectionResult.SUCCESS) {
                    connected = true;
                    for (ConnectionCallbacks c : new ArrayList<>(connectionCallbacks)) c.onConnected(null);
                } else {
                    ConnectionResult result = new ConnectionResult(code);
                    for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) l.onConnectionFailed(result);
                }
            }
        };
        handler.post(pendingConnect);
    }

    public void disconnect() {
        if (pendingConnect != null) handler.removeCallbacks(pendingConnect);
        pendingConnect = null;
        connected = false;
        for (Runnable r : new ArrayList<>(onDisconnect)) r.run();
        onDisconnect.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
