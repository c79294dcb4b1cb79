/*
 * Gives every test class the app as Robolectric starts it from the manifest, and a fresh ApiServer
 * that is started in @Before and stopped in @After. The server's port comes from the api.authority
 * system property when it is set, so each test's server listens where the app's URLs point.
 * Helpers play the system's part: next starts the activity a screen asked for, runStartedServices
 * runs queued services, bindable prepares a bound service, and settle and waitFor move the main
 * looper on while background threads work. signIn logs in through AuthService, as acts as another
 * athlete, and texts reads a screen.
 */
package com.garrovik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.facebook.Session;
import com.garrovik.data.User;
import com.garrovik.server.ApiServer;
import com.garrovik.service.AuthService;
import com.garrovik.service.SignInMethod;

/**
 * Each test gets the app as the manifest starts it and the server stand-in, fresh, on one port for
 * the whole run (the app builds some URLs once). Helpers play the host's part: run started services
 * and activities, and let the main looper and background work settle.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
    /** Seeded athletes of the server stand-in: 1 is premium, 2 is not. */
    protected static final String MARIA = "maria@example.com", MARIA_PASSWORD = "password1";
    protected static final String TOM = "tom@example.com", TOM_PASSWORD = "password2";

    protected ApiServer server;
    protected StravaRunApp app;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer();
        String authority = System.getProperty("api.authority");
        // Takes the port after the colon of api.authority; without the property, 0 lets the system
        // choose one.
        server.start(authority == null ? 0 : Integer.parseInt(authority.substring(authority.indexOf(':') + 1)));
        app = (StravaRunApp) RuntimeEnvironment.getApplication();
        // a fresh process: no local broadcast receivers, Facebook session or SDK context (with its token
        // cache) left over from another test's screens
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(Session.class, "activeSession", null);
        ReflectionHelpers.setStaticField(Session.class, "staticContext", null);
        // the device has the maps app the launcher asks for
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(app.getPackageManager()).installPackage(maps);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Calls the test's screens left under way end here, refused, rather than reach the next
        // test's server on the same port, where an unknown token would sign that test out (the
        // app's token holder and preferences are static).
        ExecutorService calls = ReflectionHelpers.getField(app.getGateway(), "executor");
        // shutdown lets queued calls finish and accepts no new ones; awaitTermination then gives
        // them up to 15 s.
        calls.shutdown();
        calls.awaitTermination(15, TimeUnit.SECONDS);
    }

    /** Logs in through the app's own login service, then loads the athlete as the login screen does. */
    protected void signIn(String email, String password) {
        User user = app.getUser();
        // The credentials set on the shared user are what getLoginData packs into the login
        // intent.
        user.setCredentials(email, password);
        Intent login = new Intent(app, AuthService.class)
                .putExtra("type", SignInMethod.USER_PASSWORD).putExtra("data", user.getLoginData());
        // handleIntent runs the login synchronously on the test thread.
        Robolectric.buildIntentService(AuthService.class, login).create().handleIntent();
        boolean[] loaded = {false};
        app.getGateway().getAthlete(user, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Integer.MIN_VALUE is the result code treated as a failed load; any other code
                // counts as loaded.
                loaded[0] = resultCode != Integer.MIN_VALUE;
            }
        }, true);
        waitFor(() -> loaded[0]);
        // An athlete id of 0 means the login or the load gave the user no athlete.
        assertTrue("not logged in", user.getAthleteId() != 0);
    }

    /** Idles the main looper (and its clock) until the condition holds; fails after 15 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // The 15 s deadline is measured in real time, while each round also moves the main clock
        // 50 ms.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline, so a condition that already holds
            // never fails.
            assertTrue("timed out", System.nanoTime() < end);
            settle(50);
        }
    }

    /** Lets background work finish and runs what it posted, advancing the main clock by ms. */
    protected static void settle(long ms) {
        try {
            // The short real sleep gives background threads time to finish before the looper runs
            // what they posted.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // idleFor runs the main looper's tasks that come due as its clock moves ms forward; 0 runs
        // only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Starts the activity the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        // Screens may start activities through themselves or through the application context, so
        // both queues are checked, the activity's first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertTrue("no activity started", intent != null);
        // Only the class name is compared; the intent's extras are passed on unchecked to the new
        // activity.
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        // setup takes the activity through create, start, resume and visible with the same intent,
        // so it sees the extras the sender put.
        return (T) Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Runs the services the app started, as the system would; IntentServices handle their intent. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void runStartedServices() throws Exception {
        Intent intent;
        // The loop runs until the queue is empty, so services that other services start during the
        // loop are run too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class cls = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                // An IntentService handles its intent at once on the test thread; other services
                // get one startCommand with flags 0 and start id 1.
                Robolectric.buildIntentService(cls, intent).create().handleIntent();
            } else {
                Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Sends a request to the server as that athlete's app would (kudos, comments, follows...); returns the answer. */
    protected String as(int athleteId, String method, String path, String json) throws Exception {
        // Goes straight to the ApiServer's port, bypassing the app, with the athlete's token from
        // tokenFor.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/v3/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "access_token " + server.tokenFor(athleteId));
        // A null json sends no body and no Content-Type.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws an IOException for error statuses, so a refused request fails the
        // test instead of returning a body.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Creates the service as the system would when a screen binds it, and hands its binder to bindService. */
    protected <T extends Service> T bindable(Class<T> cls) {
        T service = Robolectric.buildService(cls).create().get();
        // Registering the binder makes a later bindService for this component connect to this very
        // service object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
        return service;
    }

    /** The visible texts of a screen, in layout order, each in brackets. */
    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The visible texts under a view, in layout order, each in brackets. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        texts(view, sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        // An invisible view hides its whole subtree, so hidden texts never show up in the result.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so labels such as [Join] and typed text are
        // included; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order, depth first, which gives the result its layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
