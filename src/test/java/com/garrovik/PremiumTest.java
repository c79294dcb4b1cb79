/*
 * Drives the premium screen through three outcomes: a purchase the store reports as unpaid, a
 * purchase whose token the server refuses, and premium status granted on the server while the
 * screen is open. Each test opens the premium tab signed in and acts through clicks or lifecycle
 * calls. It then checks the user's premium flag, the purchases the server recorded, whether the
 * screen finishes and which toast appears.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.garrovik.billing.BillingHelper;
import com.garrovik.run.R;
import com.garrovik.ui.NavTab;

/** Job 42: going premium from the navigation list, with the billing stand-in (unpaid) and the server (refuses tokens). */
public class PremiumTest extends ChallengeScreens {

    @Test
    public void unpaidPurchaseLeavesTheAthleteNonPremium() {
        PremiumActivity screen = openTab(TOM, TOM_PASSWORD, NavTab.PREMIUM, PremiumActivity.class);
        // Both plan prices show the unavailable text, so no price came from the store before the
        // click.
        assertTrue(texts(screen), texts(screen).contains("[Price unavailable][Price unavailable]"));
        screen.findViewById(R.id.premium_month).performClick();
        settle(100);
        // the store answers unpaid: nothing goes to the server and the offer stays on screen
        assertFalse(app.getUser().isPremium());
        assertTrue(server.records("purchases").isEmpty());
        assertFalse(screen.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theServerRefusesAPurchaseItCannotVerify() {
        PremiumActivity screen = openTab(TOM, TOM_PASSWORD, NavTab.PREMIUM, PremiumActivity.class);
        // With an annual purchase pending under token-1, the click below sends exactly that
        // product and token to the server, as the record checks show.
        BillingHelper.setPendingPurchaseForTest("premium_annual", "token-1");
        screen.findViewById(R.id.premium_year).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your purchase could not be confirmed.", ShadowToast.getTextOfLatestToast());
        // The server records the request even though it refuses it, so its first record carries
        // the token and product the app sent.
        JsonObject sent = server.records("purchases").get(0);
        assertEquals("token-1", sent.get("token").getAsString());
        assertEquals("premium_annual", sent.get("product").getAsString());
        assertFalse(app.getUser().isPremium());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aSubscriptionBoughtElsewhereOpensTheAfterPurchaseScreen() {
        PremiumActivity screen = openTab(TOM, TOM_PASSWORD, NavTab.PREMIUM, PremiumActivity.class);
        // Tom subscribes elsewhere, leaves the screen and comes back to it
        server.setAthleteField(2, "premium", true);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming makes the screen check again, and that is when it sees the changed
        // premium field; it then finishes and says so in a toast.
        system.callActivityOnPause(screen);
        system.callActivityOnResume(screen);
        waitFor(() -> screen.isFinishing());
        assertEquals("You are already a premium member.", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getUser().isPremium());

        // the screen after a purchase lists his profile and marks what is missing
        PostPurchaseActivity after = open(screen, PostPurchaseActivity.class);
        String shown = texts(after);
        assertTrue(shown, shown.contains("[Tom][Berger][Add the missing details to your profile to get the most from premium.]"));
        // Max heart rate is absent from the profile, so it is marked Missing, while gender and
        // weight show their values.
        assertTrue(shown, shown.contains("[Max heart rate][Missing][Gender][Male][Weight][74 kg]"));
        after.findViewById(R.id.post_purchase_skip_button).performClick();
        assertTrue(after.isFinishing());
    }
}
