package de.bradetor.mobil.commons.sync.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/**
 * What an app does with push messages and its push token.
 */
public interface FcmCallbacks {
    /**
     * Sends the push token to the app's server; true when it was accepted.
     */
    boolean sendRegistrationToServer(Context context, String deviceId);

    void onMessageReceived(Context context, RemoteMessage remoteMessage);

    boolean isAppInitialized(Context context);
}
