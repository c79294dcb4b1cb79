/*
 * Runs the Facebook sign-up and login flows end to end under Robolectric against the test server.
 * Each test registers a token with the server, opens an SDK session with that token and runs the
 * services the app started. It then waits for the next screen. The checks compare the logged-in
 * user's athlete id and profile with what the server holds for that token.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.garrovik.run.R;

/**
 * Job 5: signing up or logging in with Facebook. Facebook can't be reached, so the test plays its
 * part: it opens the SDK's session with a token it registered on the server.
 */
public class AccountFacebookTest extends AppTestBase {

    /**
     * Clears the SDK's static active session, so no test starts with a session left over from
     * another.
     */
    @After
    public void dropSession() {
        Session.setActiveSession(null);
    }

    @Test
    public void facebookSignsUpFromTheSignUpScreenThenLogsInTheSameAthlete() throws Exception {
        server.registerFacebookToken("fb-token-1", "fb1", "Fay", "Brook");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_signup_button).performClick();
        SignupActivity signup = next(splash, SignupActivity.class);
        facebookOpens("fb-token-1");
        runStartedServices();
        // Polls until the sign-up screen has started its next activity before checking the user.
        waitFor(() -> shadowOf(signup).peekNextStartedActivity() != null);

        next(signup, FeedActivity.class);
        int id = server.facebookAthlete("fb1");
        assertEquals(id, app.getUser().getAthleteId());
        assertEquals("Fay", app.getGateway().getAthlete(app.getUser(), null, false).getFirstname());

        // After logout, the same token must lead back to the same athlete id, not to a second
        // athlete.
        app.logout(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        facebookOpens("fb-token-1");
        runStartedServices();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(id, app.getUser().getAthleteId());
    }

    @Test
    public void anUnknownFacebookTokenShowsTheError() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        facebookOpens("not-registered");
        runStartedServices();
        settle(100);
        // The screen's texts are passed as the failure message, so a failed check shows what the
        // screen held.
        assertTrue(texts(login), texts(login).contains("[Login failed: "));
        assertFalse(app.isLoggedIn());
    }

    @Test
    public void afterLogoutAndARestartTheLoginScreenDoesNotSignTheFacebookUserBackIn() throws Exception {
        server.registerFacebookToken("fb-token-2", "fb2", "Gus", "Hill");
        Robolectric.buildActivity(LoginActivity.class).setup();
        facebookOpens("fb-token-2");
        runStartedServices();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the entry, unlike peek, so the later check sees only
        // activities started after the restart.
        shadowOf(app).getNextStartedActivity();

        app.logout(null);
        // the app starts again: no session is active, the SDK reads its token cache
        Session.setActiveSession(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle(100);
        runStartedServices();
        settle(100);
        assertFalse(app.isLoggedIn());
        // No started activity after setup and the service run means the cached token did not sign
        // the user back in.
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
    }

    /** What Facebook's login does when the user accepts: an open session with its token; the app then starts its login service. */
    private void facebookOpens(String token) {
        Session session = new Session.Builder(app).build();
        Session.setActiveSession(session);
        // The token expires an hour from now, so the SDK accepts it as valid.
        session.open(AccessToken.createFromExistingAccessToken(token, new Date(System.currentTimeMillis() + 3600_000L),
                new Date(), AccessTokenSource.TEST_USER, Arrays.asList("email")), null);
        // Returns only once the app has answered the open session by starting a service, which the
        // callers then run.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
    }
}
