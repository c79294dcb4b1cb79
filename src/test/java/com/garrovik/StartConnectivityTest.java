/*
 * Checks that the record screen's segment and live-status icons switch to their no-service
 * drawables when connectivity is lost and back to their on drawables when it returns. The test
 * turns on both live preferences, builds the record screen, then sends connectivity broadcasts
 * through the helper and reads which drawable resource each ImageView shows.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.garrovik.run.R;
import com.garrovik.service.StravaActivityService;

/** Job 47: losing and regaining the connection switches the record screen's live icons. */
public class StartConnectivityTest extends AppTestBase {

    @Test
    public void theRecordScreensLiveIconsFollowTheConnection() {
        signIn(MARIA, MARIA_PASSWORD);
        // Both features are turned on so both icons are shown; commit writes synchronously, so the
        // record screen built below already reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref.live_segment", true).putBoolean("pref.activity_status", true).commit();
        bindable(StravaActivityService.class);
        NewRideActivity record = Robolectric.buildActivity(NewRideActivity.class).setup().get();

        connectivity(false);
        assertEquals(R.drawable.segment_tracking_no_service, icon(record, R.id.new_ride_info_bar_segment_matching));
        assertEquals(R.drawable.live_friends_no_service, icon(record, R.id.new_ride_info_bar_activity_status));
        connectivity(true);
        assertEquals(R.drawable.segment_tracking_on, icon(record, R.id.new_ride_info_bar_segment_matching));
        assertEquals(R.drawable.live_friends_on, icon(record, R.id.new_ride_info_bar_activity_status));
    }

    private void connectivity(boolean connected) {
        // EXTRA_NO_CONNECTIVITY is the inverse of the argument: false here means the connection is
        // back.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        // Settling runs the receivers' queued work, so the icons have changed before the caller
        // asserts on them.
        settle(0);
    }

    private static int icon(NewRideActivity record, int id) {
        // The shadow of the shown drawable reports the resource id it was inflated from, which is
        // compared with the expected drawable ids.
        return shadowOf(((ImageView) record.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
