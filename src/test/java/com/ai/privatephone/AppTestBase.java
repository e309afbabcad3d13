package com.ai.privatephone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ai.privatephone.model.UserInfo;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the app under Robolectric with an okhttp MockWebServer in the place of its REST server, at the
 * address that the build gives in api.base.url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MockWebServer server;
    protected VidyoConnectorApplication application;
    protected ServiceController<SensorService> serviceController;
    protected ActivityController<DashboardActivity> homeController;

    @Before
    public void setUpApp() throws Exception {
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), HttpUrl.get(System.getProperty("api.base.url")).port());
        application = (VidyoConnectorApplication) RuntimeEnvironment.getApplication();
        // Robolectric decodes no audio: SensorService's ring gets its media info here
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + application.getPackageName()
                + "/" + R.raw.call), new ShadowMediaPlayer.MediaInfo(600, 0));
        // the click debounce keeps its last click in a static field, which would outlive a test
        Field previousClick = DebouncedOnClickListener.class.getDeclaredField("previousClickTimestamp");
        previousClick.setAccessible(true);
        previousClick.setLong(null, -1);
    }

    @After
    public void stopServer() throws Exception {
        // the app's socket is shared between tests: a service of an earlier test must not go on listening
        if (serviceController != null) {
            serviceController.destroy();
        }
        server.shutdown();
    }

    protected static String userJson(long id, String firstName, String lastName) {
        return "{\"user_id\":" + id + ",\"first_name\":\"" + firstName + "\",\"last_name\":\"" + lastName
                + "\",\"email\":\"" + firstName.toLowerCase() + "@example.com\",\"srsf_token\":\"token" + id + "\"}";
    }

    protected void logIn() {
        application.setUserInfo(new Gson().fromJson(userJson(1, "Ann", "Lee"), UserInfo.class));
    }

    protected void respond(String json) {
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody(json));
    }

    protected RecordedRequest takeRequest() throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        return request;
    }

    /** Runs the main looper, where the server's answers arrive, until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Debounced clicks need time between them. */
    protected static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Does the host's part for SensorService, as Robolectric records startService and bindService
     * without running them: creates it and hands its binder to those who bind it.
     */
    protected SensorService createService() {
        serviceController = Robolectric.buildService(SensorService.class).create();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, SensorService.class), serviceController.get().onBind(null));
        return serviceController.get();
    }

    /** Opens the home screen, which starts and binds the service. */
    protected DashboardActivity startHome() {
        createService();
        homeController = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity home = homeController.get();
        Intent started = shadowOf(application).getNextStartedService();
        serviceController.withIntent(started).startCommand(0, 1);
        return home;
    }
}
