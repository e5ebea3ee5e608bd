package com.cydanix.singlewikia.util;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.cydanix.library.tracker.TrackerUtil;
import com.cydanix.tracker.EventTracker;
import com.cydanix.tracker.Trackable;
import com.cydanix.tracker.TrackingPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackersTest {

    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        EventTrackerHelper.registerTrackers(application);
    }

    @Test
    public void registeredTrackersGetActivityLifecycleAndEventsUnlessLimited() {
        RecordingTracker limitable = new RecordingTracker(true);
        RecordingTracker unlimited = new RecordingTracker(false);
        EventTracker.get().register(limitable);
        EventTracker.get().register(unlimited);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop();
        assertEquals("[start Activity, resume Activity, stop Activity]", limitable.calls.toString());
        assertTrue(hasLog("IOLSession", "ViewAppeared appeared Activity"));

        TrackerUtil.urlShared("http://wiki/a");
        assertEquals("url-shared http://wiki/a", limitable.calls.get(3));
        assertTrue(hasLog("GoogleAnalytics", "tid=UA-LOCAL-1 cid=" + EventTracker.get().getBeaconId()
                + " ec=CommunityApps ea=url-shared el=http://wiki/a"));

        EventTrackerHelper.setTrackingLimited(application, true);
        assertTrue(EventTrackerHelper.isTrackingLimited(application));
        controller.start();
        TrackerUtil.squareAdImpression();
        assertEquals(4, limitable.calls.size());
        assertEquals("[start Activity, resume Activity, stop Activity, url-shared http://wiki/a, start Activity, "
                + "square-ad-impression ]", unlimited.calls.toString());
    }

    @Test
    public void beaconIdIsCreatedOnceAndKept() {
        String beaconId = EventTracker.get().getBeaconId();
        assertNotNull(beaconId);
        assertEquals(beaconId, new TrackingPreferences(application).getBeaconId());

        EventTrackerHelper.registerTrackers(application);
        assertEquals(beaconId, EventTracker.get().getBeaconId());
        assertEquals(beaconId, BeaconIdUtils.getAndSynchronizeStoredBeaconId(application));

        BeaconIdUtils.storeBeaconId(application, "");
        assertEquals(beaconId, BeaconIdUtils.getAndSynchronizeStoredBeaconId(application));
    }

    private static boolean hasLog(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static class RecordingTracker extends Trackable {
        final List<String> calls = new ArrayList<>();
        private final boolean limitable;

        RecordingTracker(boolean limitable) {
            this.limitable = limitable;
        }

        @Override
        public void onStart(Activity activity) {
            calls.add("start " + activity.getClass().getSimpleName());
        }

        @Override
        public void onResume(Activity activity) {
            calls.add("resume " + activity.getClass().getSimpleName());
        }

        @Override
        public void onStop(Activity activity) {
            calls.add("stop " + activity.getClass().getSimpleName());
        }

        @Override
        public void trackEvent(String action, String label) {
            calls.add(action + " " + label);
        }

        @Override
        public boolean canBeLimited() {
            return limitable;
        }
    }
}
