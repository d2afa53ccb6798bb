/*
 * Bridges push messaging to the sync layer. It registers the device token with the server through
 * a one-off SOAP task, turns incoming "events" data into sync flags on SyncManager, and reports
 * whether the app has finished its setup. The preferences file "App.Preferences" is the shared
 * state it reads; the SOAP connector and the request builder read the same file.
 */
package de.bradetor.mobil.zeit.sync.fcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;

import de.bradetor.mobil.commons.sync.fcm.FcmCallbacks;
import de.bradetor.mobil.zeit.sync.SyncManager;
import de.bradetor.mobil.zeit.sync.soap.SOAPConnector;
import de.bradetor.mobil.zeit.sync.tasks.SetRegIdTask;

import java.util.LinkedList;

public class FirebaseCallbacks implements FcmCallbacks {

    //Keys der Datensätze
    private static final String EVENTS = "events";
    private static final String EVENT_PROFILE_UPDATE = "ProfilUpdated";
    private static final String EVENT_PROJECT_UPDATE = "ProjectsUpdated";

    @Override
    public boolean sendRegistrationToServer(Context context, String device_id) {
        //SharedPreferences holen
        SharedPreferences sharedPreferences = context.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE);
        // The server URL comes from the same preference key that SOAPConnector.getDefaultInstance
        // reads.
        String url = sharedPreferences.getString("App.Url", "");
        return new SetRegIdTask(context, device_id).sync(new SOAPConnector(url));
    }

    @Override
    public void onMessageReceived(Context context, RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {
            if (remoteMessage.getData().containsKey(EVENTS)) {
                SyncManager syncManager = new SyncManager(context);
                LinkedList<SyncManager.SyncType> pendingTasks = new LinkedList<>();
                String messageData = remoteMessage.getData().get(EVENTS);
                // Matching is by substring, so one events value can name both updates. For
                // example, "ProfilUpdated,ProjectsUpdated" queues GET_PROFILE and then
                // GET_PROJECTS.
                if (messageData.contains(EVENT_PROFILE_UPDATE)) {
                    pendingTasks.add(SyncManager.SyncType.GET_PROFILE);
                }
                if (messageData.contains(EVENT_PROJECT_UPDATE)) {
                    pendingTasks.add(SyncManager.SyncType.GET_PROJECTS);
                }
                // This runs even when neither event matched. In that case requireSync marks
                // nothing but still schedules the sync job.
                syncManager.requireSync(pendingTasks);
            }
        }
    }

    @Override
    public boolean isAppInitialized(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE);
        // Reads false until the flag has been written.
        return sharedPreferences.getBoolean("App.AppIsInitialized", false);
    }
}
