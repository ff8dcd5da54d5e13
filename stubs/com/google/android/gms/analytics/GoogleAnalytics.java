/*
 * Stand-in for Google Analytics (Google Play services), which no registry here serves. It holds
 * only what this app calls: trackers made from a tracking id, or from a tracker XML resource's
 * ga_trackingId. Nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class GoogleAnalytics {
    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    public static GoogleAnalytics getInstance(Context context) {
        // New object on each call. The real getInstance returns one shared instance.
        return new GoogleAnalytics(context);
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** Reads {@code <string name="ga_trackingId">} from the given res/xml file. */
    public Tracker newTracker(int configResId) {
        try (XmlResourceParser xml = mContext.getResources().getXml(configResId)) {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "string".equals(xml.getName())
                        && "ga_trackingId".equals(xml.getAttributeValue(null, "name"))) {
                    return new Tracker(xml.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("unreadable tracker configuration", e);
        }
        throw new IllegalArgumentException("tracker configuration without ga_trackingId");
    }
}
