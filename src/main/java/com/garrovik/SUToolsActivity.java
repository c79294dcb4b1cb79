/*
 * Offers super-user tools, but only to a logged-in super user when ActivityManager reports no
 * monkey test run; in any other case the activity finishes at once. onCreate labels five rows of
 * the su_tools layout and gives each its own listener object built with this activity.
 * showBuildInfo, generateTestRide and bindToActivityService are visible to those listeners so they
 * can call back in. generateTestRide writes a finished synthetic activity straight into local
 * storage, while bindToActivityService binds the activity service with a connection that carries
 * the requested waypoint count.
 */
package com.garrovik;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrovik.data.IRepository;
import com.garrovik.data.UnsyncedActivity;
import com.garrovik.data.Waypoint;
import com.garrovik.persistence.Gateway;
import com.garrovik.run.R;
import com.garrovik.service.StravaActivityService;
import com.garrovik.util.AppLog;

import java.util.List;

/**
 * Launcher for super-user tools
 */
public class SUToolsActivity extends MenulessActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // All three checks must pass; otherwise the activity finishes without setting a layout.
        if (getStravaApp().isLoggedIn() && getStravaApp().getUser().isSuperUser() && !ActivityManager.isUserAMonkey()) {
            setContentView(R.layout.su_tools);

            getSupportActionBar().setTitle(R.string.menu_su_tools);

            View view;
            // Each row reuses a settings item layout whose settings_item_label text is set here.
            view = findViewById(R.id.tools_ridegen);
            ((TextView) view.findViewById(R.id.settings_item_label))
                    .setText("Generate Ride");
            view.setOnClickListener(new SUToolsWaypointPromptListener(this));

            view = findViewById(R.id.tools_in_progress_ridegen);
            ((TextView) view.findViewById(R.id.settings_item_label))
                    .setText("Generate in progress ride");
            view.setOnClickListener(new SUToolsWaypointDialogListener(this));

            view = findViewById(R.id.tools_crash);
            ((TextView) view.findViewById(R.id.settings_item_label))
                    .setText("Cause Exception");
            if (!ActivityManager.isUserAMonkey()) {
                view.setOnClickListener(new SUToolsCrashListener(this));
            }

            view = findViewById(R.id.tools_info);
            ((TextView) view.findViewById(R.id.settings_item_label))
                    .setText("Show Info");
            view.setOnClickListener(new SUToolsActionListener(this));

            view = findViewById(R.id.tools_reset_user);
            ((TextView) view.findViewById(R.id.settings_item_label))
                    .setText("Reset Local User State");
            view.setOnClickListener(new SUToolsResetStateListener(this));
        } else {
            finish();
        }
    }

    /**
     * Only the app version, Android release and class check are computed; the other lines are
     * fixed text. The Dismiss button has no listener and just closes the dialog.
     */
    final void showBuildInfo()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("App Version=" + getStravaApp().getVersionString(true) + '\n');
        sb.append("Android Version= " + Build.VERSION.RELEASE + '\n');
		sb.append("HockeyEnabled=false" + '\n');
        sb.append("Proguard=" + isProguardEnabled() + '\n');
        sb.append("BuildConfig.DEBUG=false" + '\n');
		sb.append("SiteUrl=m.app.example" + '\n');

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(sb.toString())
                .setCancelable(true)
                .setPositiveButton("Dismiss",null);
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns true only when a class named com.garrovik.a can be loaded.
     */
    private boolean isProguardEnabled()
    {
        boolean isEnabled;
        try {
            // Class.forName also initializes the class when it is found.
            Class.forName("com.garrovik.a");
            isEnabled = true;
        } catch (ClassNotFoundException e) {
            isEnabled = false;
        }

        return isEnabled;
    }

    void bindToActivityService(int waypointCount) {
        // BIND_AUTO_CREATE starts the service if it is not running; the waypoint count travels in
        // the connection object.
        SUToolsRideStartConnection rideStartConnection = new SUToolsRideStartConnection(this, waypointCount);
        Intent startIntent = new Intent(this, StravaActivityService.class);
        bindService(startIntent, rideStartConnection, BIND_AUTO_CREATE);
    }

    final void generateTestRide(int waypointCount)
    {
        // The activity is saved once here, before its start time is set and its waypoints are
        // added, and again at the end after end().
        UnsyncedActivity unsyncedActivity = new UnsyncedActivity();
        IRepository db = getStravaApp().getRepository();
        Gateway gateway = getStravaApp().getGateway();

        // Create Activity
        gateway.saveUnsyncedActivityToDB(unsyncedActivity);

        // Start the ride one day ago
        long now = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in int arithmetic, so the start is
        // exactly one day before now.
        long timestamp = now - 24 * 60 * 60 * 1000;
        unsyncedActivity.setStartTimestamp(timestamp);

        // Starting location
        double lat = 37.37818714894139;
        double lng = -122.0579757390851;

        // Create a path going directly North-East
        List<Waypoint> newWaypoints = com.google.common.collect.Lists.newArrayListWithCapacity(waypointCount);
        // Each waypoint is 1 second later and 0.0001 degrees further in both latitude and
        // longitude, with fixed altitude 45 and accuracy 5, and positions from 0. For example, 100
        // waypoints span 100 seconds and 0.01 degrees each way; a count of 0 leaves the list
        // empty.
        for (int i = 0; i < waypointCount; i++) {
            timestamp += 1 * 1000;
            lat += 0.0001;
            lng += 0.0001;

            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setTime(timestamp);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setAltitude(45);
            location.setAccuracy(5);

            Waypoint waypoint = new Waypoint(location);
            waypoint.setPos(i);
            newWaypoints.add(waypoint);
        }

        // All waypoints are stored in one call; the log reports the wall time elapsed since now,
        // in seconds.
        db.updateWaypoints(unsyncedActivity, newWaypoints);
        AppLog.verbose("SUToolsActivity",
                "done generating ride in "
                        + ((System.currentTimeMillis() - now) / 1000.0)
                        + " seconds.");

        // Stop activity and save
        unsyncedActivity.end();
        gateway.saveUnsyncedActivityToDB(unsyncedActivity);
    }
}
