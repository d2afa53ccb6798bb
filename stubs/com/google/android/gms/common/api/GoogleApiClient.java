// Stand-in for Play services' GoogleApiClient (play-services-base; the Play services host is absent
// under Robolectric): connects, on the main thread as the real one, when its APIs' platform
// services are there.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        public Builder addApi(Api api) {
            client.apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        /**
         * An empty API list is accepted here, while the real builder refuses to build without
         * addApi.
         */
        public GoogleApiClient build() {
            return client;
        }
    }

    /** What the APIs undo when the client disconnects (location requests). */
    public final List<Runnable> onDisconnect = new ArrayList<>();
    private final Context context;
    private final List<Api> apis = new ArrayList<>();
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private boolean connecting, connected;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Only adds the listener here, while the real client, if already connected, also calls
     * onConnected at once.
     */
    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.add(listener);
    }

    public void connect() {
        if (connecting || connected) return;
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) return;
            connecting = false;
            for (Api api : apis) {
                // The connection fails here with SERVICE_MISSING only when an API's platform
                // system service is absent, and onConnectionSuspended is never called, while the
                // real client depends on the Play services host.
                if (context.getSystemService(api.service) == null) {
                    for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) {
                        l.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                    }
                    return;
                }
            }
            connected = true;
            for (ConnectionCallbacks c : new ArrayList<>(callbacks)) c.onConnected(null);
        });
    }

    public void disconnect() {
        connecting = connected = false;
        for (Runnable r : onDisconnect) r.run();
        onDisconnect.clear();
    }

    public boolean isConnected() {
        return connected;
    }
}
