/*
 * Checks the application Robolectric creates from the manifest, without AppTestBase's setup: it
 * must be a StravaRunApp, hand out its user, gateway, repository, network manager and data
 * manager, and start logged out with no token in AccessTokenHolder.
 */
package com.garrovik;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The program starts: the manifest's application creates what the app hands out, logged out. */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void startsLoggedOutWithItsObjects() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof StravaRunApp);
        StravaRunApp app = (StravaRunApp) application;
        assertNotNull(app.getUser());
        assertNotNull(app.getGateway());
        assertNotNull(app.getRepository());
        assertNotNull(app.getNetworkManager());
        assertNotNull(app.getDataManager());
        assertFalse(app.isLoggedIn());
        assertNull(AccessTokenHolder.getInstance().getValue());
    }
}
