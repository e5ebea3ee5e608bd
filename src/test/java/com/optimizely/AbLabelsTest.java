/*
 * Robolectric tests that run the A/B client against a LocalServer on port 8617 and check what the
 * app's label, icon and flag providers return. They cover defaults when the client never started,
 * served values after startOptimizely, forced values set before the start, and a tracked goal that
 * the upload service delivers to the server. setUp clears Optimizely.sharedInstance and starts a
 * fresh server, and tearDown stops it, so no client or server state carries over from one test to
 * the next. AbRulesTest reuses startServer and TOKEN.
 */
package com.optimizely;

import android.app.Application;
import android.content.Intent;

import com.cydanix.abtests.AbVariablesProvider;
import com.cydanix.discussions.adapter.IconProvider;
import com.cydanix.discussions.utils.DiscussionLabelProvider;
import com.cydanix.singlewikia.drawer.DrawerLabelProvider;
import com.cydanix.singlewikia.ui.bottombar.BottomBarLabelProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.util.Arrays;

import localserver.LocalServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The A/B jobs as the app runs them: labels, icon and flags, served by the local server or forced.
 */
@RunWith(RobolectricTestRunner.class)
public class AbLabelsTest {

    /**
     * Contains a single tilde, and the 1001 after it is the project whose events URL the upload
     * test reads back.
     */
    static final String TOKEN = "test~1001";

    Application app;
    LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton makes the next call build a new client, so a start in an earlier
        // test cannot leak into this one.
        Optimizely.sharedInstance = null;
        app = RuntimeEnvironment.getApplication();
        server = startServer();
    }

    /** Waits while another test run holds the server's port. */
    static LocalServer startServer() throws Exception {
        // A bind failure is retried every 100 ms, and at attempt 1200, about two minutes in, the
        // BindException is rethrown. Any other exception from start passes straight out.
        for (int attempt = 0; ; attempt++) {
            try {
                return LocalServer.start(8617);
            } catch (BindException e) {
                if (attempt == 1200) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void labelsAndFlagsFallBackToDefaultsWithoutStart() {
        // With no start, every provider gives its built-in default, and booleanForKey returns the
        // default it is passed.
        assertEquals("Home", BottomBarLabelProvider.getTabHomeLabel(app));
        assertEquals("Community", DrawerLabelProvider.getCommunityModuleLabel(app));
        assertEquals(com.cydanix.discussions.R.drawable.ic_upvote_18x, IconProvider.getUpvoteDrawable());
        assertEquals(true, AbVariablesProvider.booleanForKey("newFlag", true));
    }

    @Test
    public void servedValuesChangeLabelsAndIcon() {
        // The started client uses the local server's served values, which turn Home into Start and
        // the upvote icon into a heart.
        Optimizely.startOptimizely(TOKEN, app);

        assertEquals(Optimizely.OptimizelyStartState.STARTED, Optimizely.getStartState());
        assertEquals("Start", BottomBarLabelProvider.getTabHomeLabel(app));
        assertEquals(com.cydanix.discussions.R.drawable.ic_heart, IconProvider.getUpvoteDrawable());
        assertEquals("Videos", BottomBarLabelProvider.getTabVideosLabel(app));
        // Share holds until manual experiment 2002 is activated. After that the label is one of
        // the two variations' texts, whichever bucketing picks.
        assertEquals("Share", DiscussionLabelProvider.getShareLabel(app));
        assertTrue(Optimizely.activateManualExperiment("2002"));
        assertTrue(Arrays.asList("Send", "Pass on").contains(DiscussionLabelProvider.getShareLabel(app)));
    }

    @Test
    public void forcedValuesWin() {
        AbVariablesProvider.addForcedBoolean("forcedFlag", false);
        AbVariablesProvider.addForcedString("labelTabHome", "Begin");
        // The forced flag, string and variation are all set before the start. Forcing variation
        // 3004 of experiment 2003 is what yields Artikel for the articles tab.
        Optimizely.forceVariation("2003", "3004");
        Optimizely.startOptimizely(TOKEN, app);

        assertEquals(false, AbVariablesProvider.booleanForKey("forcedFlag", true));
        assertEquals("Begin", AbVariablesProvider.stringForKey("labelTabHome", "Home"));
        assertEquals("Artikel", BottomBarLabelProvider.getTabArticlesLabel(app));
    }

    @Test
    public void trackedEventReachesTheServerWithGoalAndVariation() throws Exception {
        Optimizely.startOptimizely(TOKEN, app);
        Optimizely.trackEvent("share");

        // Starting from an empty string lets the poll loop below run at least once.
        String uploaded = "";
        // Robolectric only records started services without running them, so each queued intent is
        // run by hand through an OptlyIoService.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(OptlyIoService.class, intent).create().startCommand(0, 1);
        }
        // The upload may land after startCommand returns, so the server's event list is polled up
        // to 50 times, 100 ms apart (about five seconds), until it mentions share.
        for (int i = 0; i < 50 && !uploaded.contains("share"); i++) {
            Thread.sleep(100);
            uploaded = new OkHttpClient().newCall(new Request.Builder()
                    .url("http://127.0.0.1:8617/optimizely/1001/events").build()).execute().body().string();
        }
        // The body must carry goal 7001 and variation 3001 of experiment 2001, and the body itself
        // serves as the failure message.
        assertTrue(uploaded, uploaded.contains("\"goals\":[\"7001\"]") && uploaded.contains("\"2001\":\"3001\""));
    }
}
