/*
 * Re-registers the stored notifications when a broadcast arrives. It queries all notifications and
 * starts a NotificationInstaller. Once the installer's Google API connection reports onConnected,
 * it installs the geofence and then the timeframe for each row, closes the cursor and stops the
 * installer. The cursor is opened before the connection and stays open until onConnected runs.
 */
package de.bradetor.mobil.zeit.ui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import de.bradetor.mobil.zeit.data.notification.NotificationCursor;
import de.bradetor.mobil.zeit.data.notification.NotificationInstaller;
import de.bradetor.mobil.zeit.data.notification.NotificationQuery;

public class WakeupListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		NotificationCursor notification = NotificationQuery.all().execute(context);

		final NotificationInstaller installer = new NotificationInstaller(context);
		// Registers the callbacks before installer.onStart() is called, so a connection started
		// there reaches onConnected.
		installer.registerCustomCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle bundle) {
				// For each row, both installs run in this order before the cursor advances.
				while (notification.moveToNext()) {
					installer.installGeofence(notification);
					installer.installTimeframe(notification);
				}
				notification.close();
				installer.onStop();
			}

			@Override
			public void onConnectionSuspended(int i) {
			}
		});
		installer.onStart();
	}

}
