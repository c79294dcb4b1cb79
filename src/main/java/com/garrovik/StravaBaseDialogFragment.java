/*
 * A base dialog fragment that exposes the application object, passes activity results on to
 * ActivityUtils.handleActivityResult after the normal handling, and cancels any pendingTask a
 * subclass stores once the fragment pauses.
 */
package com.garrovik;

import android.content.Intent;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.garrovik.ui.StravaAsyncTask;
import com.garrovik.util.ActivityUtils;

public class StravaBaseDialogFragment extends SherlockDialogFragment implements StravaAppHolder {
	protected StravaAsyncTask pendingTask;

    @Override
    public BaseStravaApplication getStravaApp() {
        // Works only while attached, since it goes through getActivity().
        return (BaseStravaApplication) getActivity().getApplication();
    }

    @Override
    public void onActivityResult(final int request, final int resultCode, final Intent data) {
        super.onActivityResult(request, resultCode, data);
        ActivityUtils.handleActivityResult(getActivity(), request, resultCode, data);
    }

    /**
     * Cancels any pending task when the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (pendingTask != null && !pendingTask.isCancelled()) {
        	pendingTask.cancelTask();
        	// Cleared so the next pause does not try to cancel it again.
        	pendingTask = null;
        }
    }
}
