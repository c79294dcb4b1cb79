/*
 * Performs the splash hand-off. It waits up to one second, registers for push messages, then
 * starts either NewRideActivity or FeedActivity.
 */
package com.garrovik;

import android.content.Intent;

import com.google.common.base.Objects;
import com.garrovik.notification.PushNotificationManager;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;

class SplashDelayRunnable implements Runnable {
    final SplashActivity splashActivity;

    SplashDelayRunnable(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    public void run() {
        try {
            // wait needs the object's monitor, so the block synchronizes on the activity. A notify
            // on it ends the pause early, and an interruption is swallowed so startup carries on.
            synchronized (this.splashActivity) {
                this.splashActivity.wait(1000L);
            }
        } catch (InterruptedException e) {
        }
        PushNotificationManager.registerGcm(this.splashActivity.getStravaApp());
        Intent launchIntent;
        // Logged-in users who haven't seen the live premium upsell go to NewRideActivity with
        // "showLiveUpsellInfo" set; this path sets no intent flags.
        if (this.splashActivity.getStravaApp().isLoggedIn() && !this.splashActivity.getStravaApp().getUser().hasUserSeenLivePremiumUpsell()) {
            launchIntent = new Intent(this.splashActivity, NewRideActivity.class);
            launchIntent.putExtra("showLiveUpsellInfo", true);
        } else {
            Class<?> activityClass;
            String startActivityId = this.splashActivity.getString(R.string.pref_start_activity_record);
            // Objects.equal is null-safe. The record screen is chosen only when the start activity
            // preference equals this string resource.
            if (Objects.equal(startActivityId, StravaPreference.START_ACTIVITY.getValueAsString())) {
                activityClass = NewRideActivity.class;
            } else {
                activityClass = FeedActivity.class;
            }
            launchIntent = new Intent(this.splashActivity, activityClass);
            // These flags clear the existing task, so back does not return to the splash screen.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        this.splashActivity.startActivityForResult(launchIntent, 123);
    }
}
