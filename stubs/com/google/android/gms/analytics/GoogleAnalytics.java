// Stand-in for Google Analytics v4 (play-services-analytics; its implementation part is not served):
// a tracker takes its tracking id from the XML config (ga_trackingId).
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics(context.getApplicationContext());
        return instance;
    }

    public Tracker newTracker(int configResId) {
        String trackingId = null;
        try (XmlResourceParser p = context.getResources().getXml(configResId)) {
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                // Only ga_trackingId is read here, while the real tracker also applies other
                // config entries such as ga_sampleFrequency or ga_autoActivityTracking.
                if (e == XmlPullParser.START_TAG && "ga_trackingId".equals(p.getAttributeValue(null, "name"))) trackingId = p.nextText();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("unreadable tracker config", e);
        }
        return new Tracker(trackingId);
    }
}
