/*
 * Application subclass that builds Google Analytics trackers lazily, one per TrackerName, and
 * caches them in mTrackers, so later getTracker calls for that name return the same Tracker.
 */
package com.FenbeVio.MenDesigner.BlazerFotoMaker;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * This is a subclass of {@link Application} used to provide shared objects for this app, such as
 * the {@link Tracker}.
 */
public class Appanalys extends Application {
    private static final String PROPERTY_ID = "UA-00000000-0";

    public static int GENERAL_TRACKER = 0;


    public enum TrackerName {
        APP_TRACKER,

        GLOBAL_TRACKER,

        ECOMMERCE_TRACKER,
    }

    /**
     * Raw map from TrackerName to Tracker, which is why getTracker casts its result; getTracker
     * fills it on the first use of each name.
     */
    public HashMap mTrackers = new HashMap();

    public Appanalys() {
        super();
    }

    /**
     * Synchronized so concurrent first calls for one name create a single tracker. APP_TRACKER is
     * built from PROPERTY_ID, GLOBAL_TRACKER from the globaltracker XML, and any other name from
     * the ecommerce XML.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            Tracker t;

            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(PROPERTY_ID);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.globaltracker);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }

            mTrackers.put(trackerId, t);

        }


        return (Tracker) mTrackers.get(trackerId);
    }
}
