/*
 * Tests the activity screen's share and Facebook menu entries. install registers fake apps that
 * accept plain-text sends, and menu and nextStarted from DetailTestBase read the action bar menu
 * and the intents the screen started. confirmFacebookPost drives the Facebook confirmation dialog.
 * The Facebook test first posts with no session and expects the permission screen, then opens a
 * session holding publish_actions and posts again, expecting a record on the server. dropSession
 * clears the static active session after each test so no later test inherits it.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.view.SubMenu;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.garrovik.run.R;

/** Job 25: sharing an activity, and posting it to Facebook when the Facebook app is installed. */
public class DetailShareTest extends DetailTestBase {

    /**
     * Package name the share list must leave out; installing an activity under it also makes the
     * Facebook menu item visible.
     */
    private static final String FACEBOOK = "com.facebook.katana";

    @After
    public void dropSession() {
        // The active session is static state kept across tests; without clearing it, a session
        // opened here could let another test's post skip the permission step.
        Session.setActiveSession(null);
    }

    @Test
    public void shareListLeavesOutFacebookAndSendsTheActivityLink() {
        // Two send targets are installed but only the mail one may be listed, so a list size of 1
        // shows the Facebook package was filtered out.
        install("com.example.mail", "Compose");
        install(FACEBOOK, "Share");
        signIn(MARIA, MARIA_PASSWORD);
        ActivityActivity screen = open(104, "Ride", 2);

        Menu menu = menu(screen);
        // opening the item fills its list of apps (no presenter shows it here)
        menu.performIdentifierAction(R.id.itemMenuShare, 0);
        SubMenu targets = menu.findItem(R.id.itemMenuShare).getSubMenu();
        assertEquals(1, targets.size());
        assertTrue(targets.performIdentifierAction(targets.getItem(0).getItemId(), 0));
        // Choosing the entry starts a send intent aimed straight at that app's component rather
        // than at a chooser.
        Intent sent = nextStarted(screen);
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Compose"), sent.getComponent());
        // The text is passed as the assertion message so a failure shows it; the link must carry
        // id 104, the activity opened above.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains("/activities/104"));
    }

    @Test
    public void facebookPostAsksForPermissionThenReachesServer() {
        signIn(MARIA, MARIA_PASSWORD);
        // Before any Facebook package is installed the item is hidden, so a fresh screen is opened
        // after installing to build its menu with the package present.
        assertFalse(menu(open(104, "Ride", 2)).findItem(R.id.itemMenuFacebook).isVisible());

        install(FACEBOOK, "Share");
        ActivityActivity screen = open(104, "Ride", 2);
        assertTrue(menu(screen).findItem(R.id.itemMenuFacebook).isVisible());
        confirmFacebookPost(screen);
        // With no open session holding publish_actions, confirming leads to the permissions stub
        // activity instead of a post.
        assertEquals(FacebookPermissionsStubActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        // what Facebook's login gives once the athlete allows posting
        Session session = new Session.Builder(app).build();
        Session.setActiveSession(session);
        // The token expires 3600_000 ms (one hour) after now, so the session is still valid when
        // the second post runs.
        session.open(AccessToken.createFromExistingAccessToken("fb-token-1", new Date(System.currentTimeMillis() + 3600_000L),
                new Date(), AccessTokenSource.TEST_USER, Arrays.asList("publish_actions")), null);
        // The same screen is reused; this confirmation now finds the publish permission in the
        // active session and posts.
        confirmFacebookPost(screen);
        waitFor(() -> !server.records("facebook_shares").isEmpty());
        assertEquals(104, server.records("facebook_shares").get(0).get("activity_id").getAsInt());
        waitFor(() -> texts(screen).contains(screen.getString(R.string.activity_share_dialog_facebook_post_success)));
    }

    /**
     * Taps the Facebook item, requires the newest alert dialog to be showing, presses its positive
     * button, then calls settle(100) before the caller inspects started intents or the server.
     */
    private void confirmFacebookPost(ActivityActivity screen) {
        assertTrue(menu(screen).performIdentifierAction(R.id.itemMenuFacebook, 0));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    /** Installs an app whose activity takes shared text. */
    private void install(String packageName, String activity) {
        // The class name is the package plus the given name, so com.example.mail with Compose
        // gives com.example.mail.Compose, the component the first test expects.
        ComponentName component = new ComponentName(packageName, packageName + "." + activity);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The activity is registered before a filter is attached to it; the filter accepts
        // ACTION_SEND of text/plain, and CATEGORY_DEFAULT lets it match implicit intents resolved
        // with the default-only rule.
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(component, filter);
    }
}
