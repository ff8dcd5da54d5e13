/*
 * Stand-in for Google Analytics' Tracker (Google Play services), which no registry here serves.
 * It only holds the tracking id it was made for.
 */
package com.google.android.gms.analytics;

public class Tracker {
    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }
}
