/*
 * Shows heart-rate readings and sensor connection state in an info-bar icon with its spinner, in a
 * manage panel with its own icon and spinner, and in an optional value text view. Readings come
 * through onHeartRateAndBattery, which switches to connected on the first valid reading and
 * redraws only the parts that changed since the last reading. onStateChanged resets the cached
 * values and switches which icons and spinners are visible for each state. state, lastBpm and
 * lastZone are shared by both methods.
 */
package com.garrovik;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrovik.run.R;
import com.garrovik.util.DateFormatter;

public class HeartRateDisplay implements ZephyrListener {

    private TextView valueView = null;
    private View manageView = null;

    /**
     * -1 means nothing has been shown yet, so the first valid reading always writes both the value
     * and the zone icon.
     */
    private int lastBpm = -1;
    private int lastZone = -1;
    private ZephyrConnectionState state = ZephyrConnectionState.IDLE;

    private final Resources resources;
    private final ViewGroup container;

    private final ImageView statusIcon;
    private final ProgressBar progress;
    private final ImageView manageIcon;
    private final ProgressBar manageProgress;


    public HeartRateDisplay(ViewGroup hrLayout, View hrPanelView) {
        this.resources = hrLayout.getContext().getResources();

        this.container = hrLayout;
        this.statusIcon = (ImageView) container.findViewById(R.id.new_ride_info_bar_hr_status);
        this.progress = (ProgressBar) container.findViewById(R.id.new_ride_info_bar_hr_progress);

        this.manageView = hrPanelView;
        this.manageIcon = (ImageView) manageView.findViewById(R.id.new_ride_hr_manage_status_image);
        this.manageProgress = (ProgressBar) manageView.findViewById(R.id.new_ride_hr_manage_progress);
    }

    public void setValueView(TextView valueView) {
        this.valueView = valueView;
    }

    @Override
    public void onHeartRateAndBattery(int bpm, int zone) {

        // Zero or negative readings are dropped without touching the state or any view.
        if (bpm <= 0) return;

        // A valid reading implies a connection, so a missed connected event is applied here. That
        // call also clears lastBpm, which makes the value below get written.
        if (state != ZephyrConnectionState.CONNECTED) {
            onStateChanged(ZephyrConnectionState.CONNECTED);
        }

        // The zone is an int: above 60 gives green, 21 to 60 gives amber, and 20 or below gives
        // red. For example, zone 45 is amber.
        if (lastZone != zone) {
            // change icon
            if (zone > 60)
                statusIcon.setImageResource(R.drawable.ic_heart_green);
            else if (zone > 20)
                statusIcon.setImageResource(R.drawable.ic_heart_amber);
            else
                statusIcon.setImageResource(R.drawable.ic_heart_red);
        }

        if (lastBpm != bpm) {
            // change value
            if (valueView != null) {
                // The reading is formatted with no decimal places.
                valueView.setText(DateFormatter.formatNumber(bpm, 0));
            }
        }

        lastBpm = bpm;
        lastZone = zone;
    }

    @Override
    public void onStateChanged(ZephyrConnectionState newState) {
        // lastBpm is reset so that the next reading is written even if it equals the previous one.
        // The value text goes back to the placeholder on every state change.
        this.state = newState;
        lastBpm = -1;

        if (valueView != null) {
            valueView.setText(R.string.stat_uninitialized_no_decimal);
        }

        if (newState == ZephyrConnectionState.CONNECTED) {
            progress.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            // When connected, the manage icon shows the connected image and is neither enabled nor
            // clickable.
            manageIcon.setEnabled(false);
            manageIcon.setClickable(false);
            manageIcon.setImageDrawable(resources.getDrawable(R.drawable.device_connected));
            manageIcon.setVisibility(View.VISIBLE);
            manageProgress.setVisibility(View.GONE);
        } else if (newState == ZephyrConnectionState.CONNECTING) {
            // The connecting state leaves lastZone untouched, so a later reading in the same zone
            // keeps whatever heart icon is still set.
            statusIcon.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            manageIcon.setVisibility(View.GONE);
            manageProgress.setVisibility(View.VISIBLE);
        } else {
            // Any other state, including the initial IDLE, grays the heart and clears lastZone, so
            // the next reading sets the zone icon. It also turns the manage icon into a clickable
            // rescan button.
            statusIcon.setImageResource(R.drawable.ic_heart_gray);
            lastZone = -1;
            statusIcon.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            manageIcon.setEnabled(true);
            manageIcon.setClickable(true);
            manageIcon.setImageDrawable(resources.getDrawable(R.drawable.device_rescan_image));
            manageIcon.setVisibility(View.VISIBLE);
            manageProgress.setVisibility(View.GONE);
        }

    }
}
