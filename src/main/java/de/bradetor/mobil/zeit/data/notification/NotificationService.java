/*
 * Sends notification service events to Google Analytics under the event's category name and the
 * given label.
 */
package de.bradetor.mobil.zeit.data.notification;

import de.bradetor.mobil.zeit.gears.tracker.GoogleAnalyticsUtil;
import de.bradetor.mobil.zeit.util.EventCategory;

public class NotificationService extends BaseNotificationService {

    @Override
    public void sendEvent(EventCategory category, String label) {
        GoogleAnalyticsUtil.sendEvent(this, category.toString(), label);
    }

}
