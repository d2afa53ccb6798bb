package de.bradetor.mobil.zeit.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Tells the installed version and whether it changed since the last start.
 */
public class AppUpdateHelper {
	private static final String VERSION_CODE = "App.VersionCode";

	public interface OnAppUpdatedListener {
		void onAppUpdated(int previousVersion, int currentVersion);
	}

	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	/**
	 * Stores the current version code; calls the listener when a different one was stored before.
	 * A first install has no previous version, so the listener is not called.
	 */
	public static void wasAppUpdated(Context context, OnAppUpdatedListener listener) {
		SharedPreferences prefs = context.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE);
		int current = getPackageInfo(context).versionCode;
		int previous = prefs.getInt(VERSION_CODE, -1);
		prefs.edit().putInt(VERSION_CODE, current).apply();
		if (previous != -1 && previous != current) {
			listener.onAppUpdated(previous, current);
		}
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
