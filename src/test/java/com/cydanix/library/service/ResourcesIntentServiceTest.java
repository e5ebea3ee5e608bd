/*
 * Checks that ResourcesIntentService fetches a style and script bundle from a LocalServer and
 * writes it to GameGuides.css and GameGuides.js in the files directory. It also checks that the
 * service refreshes again only once a day has passed since the stored refresh time. The server's
 * "resources" state names the current asset version, and served reads the expected contents from
 * that same state. Files may be written after onHandleIntent returns, so waitForStyle polls the
 * CSS file.
 */
package com.cydanix.library.service;

import android.app.Application;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.cydanix.api.request.base.BaseRequest;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.JsonObject;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResourcesIntentServiceTest {

    private LocalServer server;
    private Application application;

    @Before
    public void setUp() throws Exception {
        // The server listens on the port of the services URL, so the app's own requests reach it.
        server = LocalServer.start(Uri.parse(BaseRequest.getServicesUrl()).getPort());
        application = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 200 times at 25 ms, about 5 s, until the CSS file exists with the expected text,
     * then returns the file as it then stands so the caller's assertEquals reports any mismatch.
     */
    private String waitForStyle(String expected) throws Exception {
        File css = new File(application.getFilesDir(), "GameGuides.css");
        for (int i = 0; i < 200 && !(css.exists() && Files.asCharSource(css, Charsets.UTF_8).read().equals(expected)); i++) {
            Thread.sleep(25);
        }
        return Files.asCharSource(css, Charsets.UTF_8).read();
    }

    /**
     * Any part other than "style" yields the first entry of the bundle's scripts array.
     */
    private String served(String asset, String part) {
        JsonObject assets = server.state("resources").getAsJsonObject().getAsJsonObject("assets");
        JsonObject bundle = assets.getAsJsonObject(asset);
        return part.equals("style") ? bundle.get("style").getAsString()
                : bundle.getAsJsonArray("scripts").get(0).getAsString();
    }

    @Test
    public void startRefreshesTheResourcesAtMostOnceADay() throws Exception {
        // The application must already have queued a start of the service before the test builds
        // one itself.
        assertEquals(ResourcesIntentService.class.getName(),
                shadowOf(application).getNextStartedService().getComponent().getClassName());
        ResourcesIntentService service = Robolectric.buildService(ResourcesIntentService.class).create().get();

        service.onHandleIntent(null);
        assertEquals(served("v1", "style"), waitForStyle(served("v1", "style")));
        assertEquals(served("v1", "scripts"),
                Files.asCharSource(new File(application.getFilesDir(), "GameGuides.js"), Charsets.UTF_8).read());

        // Making v2 current right after a refresh: the second call falls within the day, so the
        // files must stay at v1, and the sleep gives any unwanted write time to land first.
        server.state("resources").getAsJsonObject().addProperty("current", "v2");
        service.onHandleIntent(null);
        Thread.sleep(300);
        assertEquals(served("v1", "style"), waitForStyle(served("v1", "style")));

        // Backdating the refresh time by one day plus one second puts it just past the limit, so
        // the third call must fetch v2 and store its URL.
        PreferenceManager.getDefaultSharedPreferences(application).edit().putLong("resource_refresh_time",
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1) - 1000).commit();
        service.onHandleIntent(null);
        assertEquals(served("v2", "style"), waitForStyle(served("v2", "style")));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(application).getString("resource_url", "")
                .endsWith("/assets/v2.json"));
    }
}
