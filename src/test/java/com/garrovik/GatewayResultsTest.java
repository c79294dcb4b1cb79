/*
 * Sends gateway requests the way a screen does, through a detachable result receiver, and checks
 * the order of callbacks the screen's handler gets. The embedded server answers in place of the
 * network, and its request log shows whether a call reached it. Errors arrive as shared Bundle
 * constants on Gateway, compared by identity, or as parsed API errors; an answer from the cache
 * skips the start callback.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import com.garrovik.data.APIErrors;
import com.garrovik.data.Zones;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.GatewayResultHandler;

/** How the gateway answers a screen: from the cache, from the server, or with which error. */
public class GatewayResultsTest extends AppTestBase {

    /** Records the callbacks a screen's handler gets. */
    static class Recorder extends GatewayResultHandler<Serializable> {
        /**
         * Callback names in arrival order, so tests can assert both which callbacks ran and in
         * what sequence.
         */
        final List<String> calls = new ArrayList<>();
        Serializable data;
        boolean cached;
        Bundle error;
        APIErrors.APIError[] errors;

        @Override protected void onStart() { calls.add("start"); }
        /**
         * Keeps the last payload and whether it came from the cache.
         */
        @Override protected void onDataWithCacheFlag(Serializable d, boolean fromCache) { data = d; cached = fromCache; calls.add("data"); }
        @Override protected void onApiErrors(APIErrors.APIError[] e) { errors = e; calls.add("errors"); }
        @Override protected void onError(Bundle b) { error = b; calls.add("error"); }
        @Override protected void onFinish() { calls.add("finish"); }
    }

    /** Makes a call with a receiver as screens do and waits for its end. */
    private Recorder call(Consumer<ResultReceiver> request) {
        Recorder recorder = new Recorder();
        // The Handler is made on the test thread, so callbacks are posted to its looper; the
        // receiver forwards them to the recorder set as its target.
        DetachableResultReceiver receiver = new DetachableResultReceiver(new Handler());
        receiver.setTarget(recorder);
        request.accept(receiver);
        // Every outcome ends with finish, so waiting for it covers data, error and API-error
        // answers alike.
        waitFor(() -> recorder.calls.contains("finish"));
        return recorder;
    }

    private int requests() {
        // The server's request count tells a local answer from a network call.
        return server.received().size();
    }

    @Test
    public void rejectedTokenLogsTheUserOut() {
        signIn(TOM, TOM_PASSWORD);
        // Replacing the stored token makes the server reject the next call.
        AccessTokenHolder.getInstance().setValue("revoked");
        Recorder r = call(rr -> app.getGateway().getAthlete(1, rr, true));
        assertEquals(List.of("start", "error", "finish"), r.calls);
        // The error is the LOGGED_OUT constant itself, and the app also ends the session, leaving
        // athlete id 0.
        assertSame(Gateway.LOGGED_OUT, r.error);
        assertFalse(app.isLoggedIn());
        assertEquals(0, app.getUser().getAthleteId());
    }

    @Test
    public void premiumDataForAFreeAthleteGivesNotPremium() {
        signIn(TOM, TOM_PASSWORD);
        // A free athlete asking for zones gets NOT_PREMIUM and stays logged in.
        Recorder r = call(rr -> app.getGateway().loadZones(101, rr, true));
        assertSame(Gateway.NOT_PREMIUM, r.error);
        assertTrue(app.isLoggedIn());
    }

    @Test
    public void apiErrorsArriveWithTheirFields() {
        signIn(TOM, TOM_PASSWORD);
        Recorder r = call(rr -> app.getGateway().getActivity(987654, rr, true));
        // Field-level API errors take their own callback instead of onError.
        assertEquals(List.of("start", "errors", "finish"), r.calls);
        assertEquals(1, r.errors.length);
        assertEquals("id", r.errors[0].getField());
        assertEquals("invalid", r.errors[0].getCode());
        // The failed fetch cached nothing, so the direct lookup returns null.
        assertNull(app.getGateway().getActivity(987654));
    }

    @Test
    public void noConnectionAnswersWithoutACall() {
        signIn(TOM, TOM_PASSWORD);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the gateway answers NO_INTERNET_CONNECTION before sending
        // anything, so the request count does not move.
        shadowOf(cm).setActiveNetworkInfo(null);
        int before = requests();
        Recorder r = call(rr -> app.getGateway().getAthlete(1, rr, true));
        assertSame(Gateway.NO_INTERNET_CONNECTION, r.error);
        assertEquals(before, requests());
    }

    @Test
    public void freshCacheIsAnsweredLocallyAndStaleCacheIsRefreshed() {
        signIn(MARIA, MARIA_PASSWORD);
        // The first call has nothing cached and goes to the server; with the same false flag, the
        // second call is served from the cache.
        Recorder first = call(rr -> app.getGateway().loadZones(102, rr, false));
        assertFalse(first.cached);
        assertFalse(((Zones) first.data).getZonesList().isEmpty());
        int before = requests();

        Recorder cached = call(rr -> app.getGateway().loadZones(102, rr, false));
        // A fresh cache answer skips start and makes no request.
        assertEquals(List.of("data", "finish"), cached.calls);
        assertTrue(cached.cached);
        assertEquals(before, requests());

        // After invalidation the next call shows start again and costs exactly one request.
        app.getGateway().invalidateStreamsAndZonesCaches();
        Recorder refreshed = call(rr -> app.getGateway().loadZones(102, rr, false));
        assertEquals(List.of("start", "data", "finish"), refreshed.calls);
        assertFalse(refreshed.cached);
        assertEquals(before + 1, requests());
    }

    @Test
    public void answerForAnAthleteWhoLoggedOutIsDropped() {
        signIn(MARIA, MARIA_PASSWORD);
        // The gateway's executor is read by reflection so the test can tell when the background
        // request has finished.
        ThreadPoolExecutor pool = ReflectionHelpers.getField(app.getGateway(), "executor");
        long done = pool.getCompletedTaskCount();
        Recorder r = new Recorder();
        DetachableResultReceiver receiver = new DetachableResultReceiver(new Handler());
        receiver.setTarget(r);
        synchronized (server) { // the server can't answer until the user has logged out
            app.getGateway().getAthlete(2, receiver, true);
            // Logout runs while the request is still held at the server, so its answer arrives for
            // an athlete no longer signed in.
            app.logout(null);
        }
        // A completed task means the answer came back and was handled; the short settle lets any
        // posted callback run before the checks.
        waitFor(() -> pool.getCompletedTaskCount() > done);
        settle(100);
        // Only start got through: data and finish were dropped, and nothing for athlete 2 was
        // cached.
        assertEquals(List.of("start"), r.calls);
        assertNull(app.getGateway().getAthlete(2, null, false));
    }
}
