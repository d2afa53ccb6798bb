package de.bradetor.mobil.commons.sync.fcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Hands push messages and tokens to the app's callbacks. The service is registered in the
 * manifest for com.google.firebase.MESSAGING_EVENT.
 */
public class FirebaseCloudMessaging extends FirebaseMessagingService {
    private static final String TAG = "FirebaseCloudMessaging";
    private static FcmCallbacks callbacks;

    public static void init(Context context, FcmCallbacks fcmCallbacks) {
        callbacks = fcmCallbacks;
    }

    /**
     * Blocks until the push token is known and the server took it; call it off the main thread.
     */
    public static boolean sendRegistrationToServer(Context context) {
        try {
            String token = Tasks.await(FirebaseMessaging.getInstance().getToken());
            return callbacks.sendRegistrationToServer(context, token);
        } catch (Exception e) {
            Log.w(TAG, "no push token", e);
            return false;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (callbacks.isAppInitialized(this)) {
            callbacks.onMessageReceived(this, remoteMessage);
        }
    }

    @Override
    public void onNewToken(String token) {
        if (callbacks.isAppInitialized(this)) {
            new Thread(() -> callbacks.sendRegistrationToServer(this, token)).start();
        }
    }
}
