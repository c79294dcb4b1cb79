/*
 * Drives the account screens end to end against the test ApiServer: sign-up and login both start
 * at SplashActivity, pass through SignupActivity and end when FeedActivity is started. Each flow
 * clicks a button, runs the services the screen queued with runStartedServices, and waits on the
 * main looper until the screen starts the next activity. Then it checks both the app's user and
 * the server's records. Failure paths instead look for message texts in the bracketed form that
 * texts produces, and check that the app stays logged out.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.garrovik.run.R;

/** Jobs 2 to 4: sign up and log in by email from the launcher, and reset a password. */
public class AccountLoginTest extends AppTestBase {

    @Test
    public void signUpFromTheLauncherCreatesTheAthleteAndOpensTheFeed() throws Exception {
        SignupActivity signup = signupFromLauncher();
        type(signup, R.id.signup_first_name, "Ann");
        type(signup, R.id.signup_last_name, "Lee");
        type(signup, R.id.signup_email, "ann@example.com");
        type(signup, R.id.signup_password, "secret1");
        type(signup, R.id.signup_password_confirm, "secret1");
        // The click only queues the sign-up service; runStartedServices runs it, and waitFor idles
        // the looper until its result has made the screen start another activity.
        signup.findViewById(R.id.signup_signup).performClick();
        runStartedServices();
        waitFor(() -> shadowOf(signup).peekNextStartedActivity() != null);

        next(signup, FeedActivity.class);
        // The athlete id is read from the app's user after sign-up, so the server lookup checks
        // the record the server created for this very sign-up.
        int id = app.getUser().getAthleteId();
        assertEquals("ann@example.com", server.athlete(id).get("email").getAsString());
        // The gateway's athlete for the stored user must carry the first name typed above.
        assertEquals("Ann", app.getGateway().getAthlete(app.getUser(), null, false).getFirstname());
        assertTrue(app.isLoggedIn());
    }

    @Test
    public void logInFromTheLauncherStoresTheTokenAndOpensTheFeed() throws Exception {
        SignupActivity signup = signupFromLauncher();
        type(signup, R.id.signup_email, TOM);
        type(signup, R.id.signup_password, TOM_PASSWORD);
        // The email and password are typed on the sign-up screen and the login screen is reached
        // through the first menu item. Nothing is typed on the login screen, so the test relies on
        // the two values being carried over to it.
        assertTrue(shadowOf(signup).clickMenuItem(0));
        LoginActivity login = next(signup, LoginActivity.class);
        login.findViewById(R.id.login_login).performClick();
        runStartedServices();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        next(login, FeedActivity.class);
        // The token stored on the user must be the same one AccessTokenHolder hands to the API
        // client.
        assertEquals(app.getUser().getAccessToken(), AccessTokenHolder.getInstance().getValue());
        // Tom is athlete 2 among the server's seeded athletes.
        assertEquals(2, app.getUser().getAthleteId());
        assertEquals("Tom", app.getGateway().getAthlete(app.getUser(), null, false).getFirstname());
    }

    @Test
    public void signUpWithATakenEmailShowsTheServersError() throws Exception {
        SignupActivity signup = signupFromLauncher();
        type(signup, R.id.signup_first_name, "Tom");
        type(signup, R.id.signup_last_name, "Two");
        type(signup, R.id.signup_email, TOM);
        type(signup, R.id.signup_password, "secret1");
        type(signup, R.id.signup_password_confirm, "secret1");
        signup.findViewById(R.id.signup_signup).performClick();
        runStartedServices();
        // No next screen is expected, so instead of waiting on a condition the test settles once,
        // moving the main clock 100 ms to run what the failed call posted.
        settle(100);

        // The assertion message is the screen's whole text, so a failure shows what the screen did
        // display.
        assertTrue(texts(signup), texts(signup).contains("[Sign up failed: An account with this email address already exists.]"));
        assertFalse(app.isLoggedIn());
    }

    @Test
    public void emptyEmailAndWrongPasswordShowTheirMessages() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no email the check happens on the screen itself: the message appears and no service
        // is started.
        login.findViewById(R.id.login_login).performClick();
        assertTrue(texts(login), texts(login).contains("[Enter a valid email address.]"));
        assertNull(shadowOf(app).peekNextStartedService());

        type(login, R.id.login_email, TOM);
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_login).performClick();
        // A wrong password does reach the server; afterwards the error is shown, the user stays
        // logged out and no next screen is started.
        runStartedServices();
        settle(100);
        assertTrue(texts(login), texts(login).contains("[The email or password is incorrect.]"));
        assertFalse(app.isLoggedIn());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void resetPasswordReachesTheServerForAKnownEmailOnly() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email, "nobody@example.com");
        confirmReset(login);
        // The reset call answers in the background, so the test waits until the screen shows its
        // result.
        waitFor(() -> texts(login).contains("[No account was found for that email address.]"));

        type(login, R.id.login_email, TOM);
        confirmReset(login);
        waitFor(() -> texts(login).contains("[Check your email for instructions to reset your password.]"));
        // Only the known email left a record in password_resets, so the first record is Tom's.
        assertEquals(TOM, server.records("password_resets").get(0).get("email").getAsString());
    }

    /**
     * Opens the reset prompt and accepts it with the positive button of the latest dialog.
     */
    private static void confirmReset(LoginActivity login) {
        login.findViewById(R.id.login_reset_password).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Starts from the launcher as a user would, taps its sign-up button and builds the
     * SignupActivity it asked for.
     */
    private SignupActivity signupFromLauncher() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_signup_button).performClick();
        return next(splash, SignupActivity.class);
    }

    /**
     * Sets a field's text directly on the TextView found by id; the cast fails if the id names
     * another kind of view.
     */
    private static void type(android.app.Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }
}
