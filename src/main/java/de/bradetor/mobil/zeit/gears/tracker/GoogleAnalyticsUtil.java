/*
 * Sends Google Analytics events through a single tracker that is kept in a static field and
 * created on first use. The send is skipped when the app's preferences switch analytics off. The
 * short overload also leaves a crash-report breadcrumb built from category and action.
 */
package de.bradetor.mobil.zeit.gears.tracker;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.velvorio.ms.util.trampolin.Trampolin;
import de.bradetor.mobil.commons.utils.PDSCrashManager;
import de.bradetor.mobil.zeit.R;

/**
 * Custom tracking code.
 */
public class GoogleAnalyticsUtil {
    private static Tracker tracker;

    public static void sendEvent(Context context, String category, String action, String label, Long value) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

        // Cache the tracker for future method calls.
        if (tracker == null) {
            // The tracker is built from the global_tracker XML config on the first call, even when
            // tracking is disabled. Later calls reuse it.
            tracker = analytics.newTracker(R.xml.global_tracker);
        }

        // The flag defaults to true, so events are sent until App.GoogleAnalytics is stored as
        // false in App.Preferences.
        if (context.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE).getBoolean("App.GoogleAnalytics", true)) {
            // Build and send an Event.
            HitBuilders.EventBuilder trackerEventBuilder = new HitBuilders.EventBuilder();
            trackerEventBuilder.setCategory(category);
            trackerEventBuilder.setAction(action);
            // Label and value are optional. A null for either leaves that field unset on the hit.
            if (label != null) {
                trackerEventBuilder.setLabel(label);
            }
            if (value != null) {
                trackerEventBuilder.setValue(value);
            }
            tracker.send(trackerEventBuilder.build());
        }
    }

    public static void sendEvent(Context context, String category, String action) {
        GoogleAnalyticsUtil.sendEvent(context, category, action, null, null);
        // The breadcrumb is left after the event call and outside the preference check, so it is
        // recorded even when analytics are off. For example, category "Report" and action "Save"
        // give "Report: Save".
        Trampolin.getAppScope().getInstance(PDSCrashManager.class).leaveBreadcrumb(category + ": " + action);
    }

}
