/*
 * Robolectric tests of the rules the A/B client keeps, each run against a fresh LocalServer with
 * Optimizely.sharedInstance cleared. They cover which tokens start the client, how bucketing
 * spreads users by traffic weight and keeps them in place, and which experiments from the data
 * file run. They also cover how a targeting attribute changes a live variable on refresh, and what
 * start state a failed download or a kill switch leaves. The listener appends each start outcome
 * to told in order, so tests that pass it can assert the whole sequence.
 */
package com.optimizely;

import android.app.Application;

import com.cydanix.abtests.OptimizelyApiToken;
import com.cydanix.singlewikia.ui.bottombar.BottomBarLabelProvider;
import com.optimizely.Core.OptimizelyBucketing;
import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.JSON.OptimizelyVariation;
import com.optimizely.Variable.LiveVariable;
import com.optimizely.integration.OptimizelyEventListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import localserver.LocalServer;

import static com.optimizely.Optimizely.OptimizelyStartState.NOT_STARTED;
import static com.optimizely.Optimizely.OptimizelyStartState.STARTED;
import static com.optimizely.Optimizely.OptimizelyStartState.STOPPED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the A/B jobs rest on: token validation, bucketing, the data file, targeting and start
 * failures.
 */
@RunWith(RobolectricTestRunner.class)
public class AbRulesTest {

    static final String TOKEN = AbLabelsTest.TOKEN;

    Application app;
    LocalServer server;

    final List<String> told = new ArrayList<>();
    /**
     * Records started on success, or the reason string on failure.
     */
    final OptimizelyEventListener listener = new OptimizelyEventListener() {
        @Override
        public void onOptimizelyStarted() {
            told.add("started");
        }

        @Override
        public void onOptimizelyFailedToStart(String reason) {
            told.add(reason);
        }
    };

    @Before
    public void setUp() throws Exception {
        Optimizely.sharedInstance = null;
        app = RuntimeEnvironment.getApplication();
        server = AbLabelsTest.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tokensWithoutExactlyOneTildeAreRefused() {
        // The two named tokens are refused just like a~1001~c, which has two tildes. Because no
        // start succeeds, the home label stays at its default.
        for (String token : new String[]{OptimizelyApiToken.DEV, OptimizelyApiToken.PRODUCTION, "a~1001~c"}) {
            Optimizely.startOptimizely(token, app);
            assertEquals(NOT_STARTED, Optimizely.getStartState());
        }
        assertEquals("Home", BottomBarLabelProvider.getTabHomeLabel(app));
    }

    @Test
    public void bucketingIsStickyAndFollowsTraffic() throws Exception {
        // Traffic counts out of 10000: a takes 5000 and b takes 2500, and the remaining 2500 fall
        // in neither, so bucketUser returns null for those users.
        OptimizelyExperiment experiment = new OptimizelyExperiment(new JSONObject("{\"id\":\"9\",\"active\":true,\"variations\":"
                + "[{\"id\":\"a\",\"traffic\":5000},{\"id\":\"b\",\"traffic\":2500}]}"));
        OptimizelyBucketing bucketing = new OptimizelyBucketing(Optimizely.getInstance());
        List<String> counts = new ArrayList<>();
        for (int user = 0; user < 4000; user++) {
            OptimizelyVariation variation = bucketing.bucketUser(experiment, "user" + user);
            // Bucketing the same user id twice must give the same variation.
            assertEquals(variation, bucketing.bucketUser(experiment, "user" + user));
            counts.add(variation == null ? "none" : variation.getVariationId());
        }
        // For 4000 users the shares give 2000, 1000 and 1000, and a delta of 150 allows for
        // sampling spread.
        assertEquals(2000, Collections.frequency(counts, "a"), 150);
        assertEquals(1000, Collections.frequency(counts, "b"), 150);
        assertEquals(1000, Collections.frequency(counts, "none"), 150);
    }

    @Test
    public void dataFileRunsOnlyActiveUnmanualTargetedExperiments() {
        Optimizely.startOptimizely(TOKEN, app);

        // Of the served experiments, only 2001 runs, with variation 3001.
        assertEquals(Collections.singletonMap("2001", "3001"), Optimizely.getActiveExperiments());
        // 2002 is the manual experiment that AbLabelsTest activates, so after the start it is
        // still pending.
        assertEquals("ExperimentStatePending", Optimizely.getInstance().getOptimizelyData().getExperimentsById().get("2002").getState());
        assertEquals("optimizelyExperimentDataStateDisabled", Optimizely.getAllExperiments().get("2004").state);
        // Text that is not a data file is refused with false.
        assertFalse(Optimizely.getInstance().getOptimizelyData().applyDataFile("not a data file"));
        assertEquals("German speakers", Optimizely.getAudiences().optJSONObject(0).optString("name"));
    }

    @Test
    public void attributeValueBringsUserIntoTargetedExperimentOnRefresh() {
        final List<String> changes = new ArrayList<>();
        // The callback fires only on changes, so a one-entry list later proves the value changed
        // exactly once, from Articles to Artikel.
        LiveVariable<String> articles = Optimizely.stringForKey("labelTabArticles", "Articles", new LiveVariable.Callback<String>() {
            @Override
            public void onValueChanged(String key, String value) {
                changes.add(value);
            }
        });
        Optimizely.startOptimizely(TOKEN, app);
        assertEquals("Articles", articles.get());

        // Setting language to de and then refreshing brings the user into the targeted experiment
        // that sets labelTabArticles to Artikel.
        assertTrue(Optimizely.setValueForAttributeApiName("language", "de"));
        Optimizely.refreshExperiments();

        assertEquals("Artikel", articles.get());
        assertEquals(Collections.singletonList("Artikel"), changes);
    }

    @Test
    public void activatingAllManualExperimentsTriesEachAfterOneFails() {
        Optimizely.startOptimizely(TOKEN, app);
        // Both experiments in this file are manual and give all 10000 traffic to a single
        // variation, so activating either one always lands on that variation.
        assertTrue(Optimizely.getInstance().getOptimizelyData().applyDataFile("{\"experiments\":["
                + "{\"id\":\"2005\",\"active\":true,\"manual\":true,\"variations\":[{\"id\":\"3006\",\"traffic\":10000}]},"
                + "{\"id\":\"2006\",\"active\":true,\"manual\":true,\"variations\":[{\"id\":\"3007\",\"traffic\":10000}]}]}"));
        assertTrue(Optimizely.activateManualExperiment("2005"));

        // With 2005 already active, activating all manual experiments returns false, yet 2006
        // still gets 3007, so a failure on one does not stop the rest.
        assertFalse(Optimizely.activateAllManualExperiments());
        assertEquals("3007", Optimizely.getActiveExperiments().get("2006"));
    }

    @Test
    public void failedDownloadRunsOnStoredDataFileElseStops() {
        // The first start, with the server up, leaves a stored data file behind. The restart
        // against a failing server then runs on that file, which is why the served label Start
        // appears.
        Optimizely.startOptimizely(TOKEN, app);
        Optimizely.sharedInstance = null;
        server.setFailing(true);
        Optimizely.startOptimizelyWithAPIToken(TOKEN, app, listener);
        assertEquals(STARTED, Optimizely.getStartState());
        assertEquals("Start", BottomBarLabelProvider.getTabHomeLabel(app));

        Optimizely.sharedInstance = null;
        // After resetUserBucketing the failed download no longer falls back: the state is STOPPED
        // and the label goes back to Home.
        Optimizely.resetUserBucketing(app);
        Optimizely.startOptimizelyWithAPIToken(TOKEN, app, listener);
        assertEquals(STOPPED, Optimizely.getStartState());
        assertEquals("Home", BottomBarLabelProvider.getTabHomeLabel(app));
        // The first start passed no listener, so told holds only the two restarts in order: one
        // success, then the download failure.
        assertEquals(Arrays.asList("started", "Optimizely failed to start because it could not download the data file."), told);
    }

    @Test
    public void killSwitchStopsUnknownProject() {
        // The server does not know project 9999, so the listener gets only the kill switch reason
        // and no started entry.
        Optimizely.startOptimizelyWithAPIToken("test~9999", app, listener);
        assertEquals(STOPPED, Optimizely.getStartState());
        assertEquals(Collections.singletonList("Optimizely start was cancelled by the kill switch"), told);
    }
}
