package com.garrovik;

import android.content.Intent;

import com.actionbarsherlock.app.SherlockFragment;
import com.garrovik.analytics.AnalyticsManager;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.ui.StravaAsyncTask;
import com.garrovik.util.ActivityUtils;

import java.util.Map;

/**
 * Base fragment: application access, shared activity-result handling, cancelling a pending task on
 * pause, and analytics helpers.
 */
public class StravaBaseFragment extends SherlockFragment implements StravaAppHolder {
	public StravaAsyncTask pendingTask;

    @Override
    public StravaApplication getStravaApp() {
        return (StravaApplication) getActivity().getApplication();
    }

    @Override
    public void onActivityResult(final int request, final int resultCode, final Intent intent) {
        super.onActivityResult(request, resultCode, intent);
        // Every result also goes to ActivityUtils after the superclass.
        ActivityUtils.handleActivityResult(getActivity(), request, resultCode, intent);
    }

    /**
     * Cancels any pending task when the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Clears the field only when it cancels the task.
        if (pendingTask != null && !pendingTask.isCancelled()) {
        	pendingTask.cancelTask();
        	pendingTask = null;
        }
    }

    /**
     * Track the event. Used when there is no options needed.
     * 
     * @param event the event to track
     */
    public void trackEvent(final TrackingEvent event) {
        AnalyticsManager.trackEvent(event);
    }

    /**
     * Track the event and send parameters
     * 
     * @param event the event to track
     * @param params the parameters to be passed along
     */
    public void trackEvent(final TrackingEvent event, final Map<PropertyKey, String> params) {
        // params are passed through unchanged to the analytics manager.
        AnalyticsManager.trackEventWithProperties(event, params);
    }
}
