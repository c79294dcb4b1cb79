/*
 * Lists finished activities that have not been uploaded, one inflated row each, with a header
 * count and either a sync button or a progress bar, depending on whether the upload service is
 * running. A broadcast receiver is registered only between onResume and onPause, and each resume
 * rebuilds the whole list from the gateway. When the list is empty or null, refreshView finishes
 * the host activity. Row buttons hand work to listener objects that call back into this fragment;
 * exports go through exportActivity, which starts at most one task per guid while that guid stays
 * in exportingGuids.
 */
package com.garrovik.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovik.StravaBaseFragment;
import com.garrovik.data.Activity;
import com.garrovik.data.UnsyncedActivity;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.AppLog;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.GeoUtils;

import java.util.List;
import java.util.Set;

/**
 * Displays a list of activities that need to be synced, with a button to
 * sync them or a progress bar while uploading.
 */
public class UnsyncedActivitiesFragment extends StravaBaseFragment {
    /**
     * The receiver is tied to this broadcast action only.
     */
    private final IntentFilter uploadFilter = new IntentFilter("com.garrovik.upload_service_finished");
    private final BroadcastReceiver uploadReceiver = new UnsyncedActivitiesReceiver(this);
    /**
     * Guids whose export has already started; exportActivity consults it so the same activity is
     * not exported twice. It is package-visible, as is toast.
     */
    final Set<String> exportingGuids = com.google.common.collect.Sets.newHashSet();

    /**
     * Created once in onCreateView with the no-data error message.
     */
    Toast toast;

    private List<UnsyncedActivity> activities;
    private LinearLayout activitiesContainer;
    private ProgressBar progressBar;
    private TextView headerText;
    private Button syncButton;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.unsynced_activities_fragment, null);

        activitiesContainer = (LinearLayout) rootView.findViewById(R.id.unsynced_activities_parent);
        progressBar = (ProgressBar) rootView.findViewById(R.id.unsynced_activities_progress);
        headerText = (TextView) rootView.findViewById(R.id.unsynced_activities_text);
        syncButton = (Button) rootView.findViewById(R.id.unsynced_activities_button);
        toast = Toast.makeText(getActivity(), R.string.error_no_data_message, Toast.LENGTH_SHORT);

        syncButton.setOnClickListener(new UploadClickListener(this));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause; unregistering a receiver that was
        // never registered throws IllegalArgumentException, so the two must stay balanced.
        getActivity().registerReceiver(uploadReceiver, uploadFilter);
        // Rebuilt on every resume so uploads or deletions that happened while paused are
        // reflected.
        refreshView();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(uploadReceiver);
    }

    /**
     * Updates the UI of the fragment. If there are no more unsynced
     * activities, it finishes the activity (returns to where this activity was
     * called).
     */
    final void refreshView() {
        activities = getStravaApp().getGateway().getFinishedUnsyncedActivities();

        if (activities == null || activities.isEmpty()) {
            // For an empty list the host is finished, but the code still goes on to clear the rows
            // and set the header; only null returns early, because the code below dereferences the
            // list.
            getActivity().finish();
            if (activities == null) {
                return;
            }
        }

        populateActivities();

        int nActivities = activities.size();
        // This one flag picks both the header plural and whether the button or the progress bar is
        // visible.
        boolean uploading = ActivityUtils.isUploadServiceRunning(getActivity());

        // The count serves as both the plural quantity and the format argument; for 3 activities
        // the plural form for 3 is chosen and 3 is written into it.
        headerText.setText(getResources().getQuantityString(uploading ? R.plurals.feed_unsynced_header_syncing : R.plurals.feed_unsynced_header,
                nActivities, nActivities));

        if (uploading) {
            syncButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            syncButton.setVisibility(View.VISIBLE);
            syncButton.setText(getResources().getQuantityString(R.plurals.feed_unsynced_cta, nActivities, nActivities));
            progressBar.setVisibility(View.GONE);
        }
    }

    private void populateActivities() {

        // Remove all children so that they are not duplicated
        activitiesContainer.removeAllViews();

        boolean standardUnits = StravaPreference.isStandardUnits();
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        for (UnsyncedActivity activity : activities) {
            // Inflated without a parent, then appended by hand at the end of the loop.
            View unsyncedActivity = layoutInflater.inflate(R.layout.unsynced_activity, null);

            ((TextView) unsyncedActivity.findViewById(R.id.unsynced_activity_title)).setText(activity.getName());

            if (activity.isPrivate()) {
                unsyncedActivity.findViewById(R.id.unsynced_activity_private).setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned whether
                // or not they are private.
                unsyncedActivity.findViewById(R.id.unsynced_activity_private).setVisibility(View.INVISIBLE);
            }

            double distance = activity.getDistance();
            // The distance is converted to miles or kilometres to match the stat_miles or stat_km
            // string it is formatted into.
            double formattedDistance = standardUnits ? GeoUtils.metersToMiles(distance) : GeoUtils.metersToKilometers(distance);
            String distanceString = getResources().getString(standardUnits ? R.string.stat_miles : R.string.stat_km,
                    DateFormatter.formatDistance(formattedDistance));

            ((TextView) unsyncedActivity.findViewById(R.id.unsynced_activity_distance)).setText(distanceString);

            String guid = activity.getGuid();
            String name = activity.getName();

            View export = unsyncedActivity.findViewById(R.id.activities_stats_export);

            // Manual activities get no export control; for the rest the click listener carries the
            // guid and name that exportActivity needs.
            if (activity.isManualActivity()) {
                export.setVisibility(View.GONE);
            } else {
                export.setVisibility(View.VISIBLE);
                export.setOnClickListener(new UnsyncedItemClickListener(this, guid, name));
            }

            // Every row gets a delete listener tied to its guid.
            unsyncedActivity.findViewById(R.id.activities_stats_delete).setOnClickListener(new DeleteClickListener(this, guid));

            String type = activity.getType();
            ImageView kind = (ImageView) unsyncedActivity.findViewById(R.id.unsynced_activity_kind);
            ImageView typeView = (ImageView) unsyncedActivity.findViewById(R.id.unsynced_activity_type);

            // Static types show the static icon and no type icon; otherwise the kind icon is
            // manual or GPS, and the type is matched in order bike, foot, water, snow, with no
            // icon if none match.
            if (Activity.isStaticType(type)) {
                kind.setImageResource(R.drawable.feed_icon_static);
                typeView.setImageDrawable(null);
            } else {
                if (activity.isManualActivity()) {
                    kind.setImageResource(R.drawable.feed_icon_manual);
                } else {
                    kind.setImageResource(R.drawable.feed_icon_gps);
                }

                if (Activity.isBikeType(type)) {
                    typeView.setImageResource(R.drawable.feed_icon_bike);
                } else if (Activity.isFootType(type)) {
                    typeView.setImageResource(R.drawable.feed_icon_run);
                } else if (Activity.isWaterType(type)) {
                    typeView.setImageResource(R.drawable.feed_icon_water);
                } else if (Activity.isSnowType(type)) {
                    typeView.setImageResource(R.drawable.feed_icon_snow);
                } else {
                    typeView.setImageDrawable(null);
                }
            }

            // Adding at the current child count appends, so rows keep the order the gateway
            // returned.
            activitiesContainer.addView(unsyncedActivity, activitiesContainer.getChildCount());
        }
    }

    void exportActivity(String guid, String name) {
        AppLog.verbose("UnsyncedActivitiesFragment", "Exporting guid: " + guid);
        // The check-and-add and the task start are done under the fragment's lock as one step;
        // Set.add returns false for a guid already present, so a second tap starts no new task.
        synchronized (this) {
            if (exportingGuids.add(guid)) {
                // pendingTask is inherited from StravaBaseFragment and holds the export task just
                // created.
                pendingTask = new ExportActivityTask(this, getActivity(), guid, name);
                pendingTask.execute();
            }
        }
    }
}
