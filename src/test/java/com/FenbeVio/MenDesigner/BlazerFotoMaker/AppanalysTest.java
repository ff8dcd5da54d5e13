/*
 * Checks that the application's getTracker builds one Tracker per TrackerName and keeps it:
 * repeated calls return the same instance, and each of the three names gets its own.
 */
package com.FenbeVio.MenDesigner.BlazerFotoMaker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.FenbeVio.MenDesigner.BlazerFotoMaker.Appanalys.TrackerName;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppanalysTest {

    @Test
    public void getTrackerMakesOneTrackerPerName() {
        // Robolectric builds the application class that the manifest declares, so this cast holds
        // only while that class is Appanalys.
        Appanalys app = (Appanalys) RuntimeEnvironment.getApplication();
        Tracker appTracker = app.getTracker(TrackerName.APP_TRACKER);
        Tracker global = app.getTracker(TrackerName.GLOBAL_TRACKER);
        Tracker ecommerce = app.getTracker(TrackerName.ECOMMERCE_TRACKER);

        assertNotNull(appTracker);
        assertNotNull(global);
        assertNotNull(ecommerce);
        // assertSame compares identity, so a tracker rebuilt on each call fails here even with the
        // same id.
        assertSame(appTracker, app.getTracker(TrackerName.APP_TRACKER));
        assertSame(global, app.getTracker(TrackerName.GLOBAL_TRACKER));
        assertSame(ecommerce, app.getTracker(TrackerName.ECOMMERCE_TRACKER));
        assertNotSame(appTracker, global);
        assertNotSame(global, ecommerce);
        assertNotSame(appTracker, ecommerce);
    }
}
