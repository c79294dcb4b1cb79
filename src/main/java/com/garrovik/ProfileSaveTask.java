package com.garrovik;

import android.app.ProgressDialog;

import com.garrovik.data.APIErrors;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.run.R;
import com.garrovik.ui.DialogPanel;

/**
 * Saves the edited profile and then, if a callback is set, continues the flow.
 */
class ProfileSaveTask extends DialogGatewayListener<Object> {
  final ProfileEditActivity activity;
  private ProfileEditCallback callback;

  ProfileSaveTask(ProfileEditActivity activity) {
    this.activity = activity;
  }

  @Override
  protected void onApiErrors(APIErrors.APIError[] errors) {
    activity.showServerErrors(errors);
  }

  @Override
  protected void onStart() {
    // Stores the dialog that onFinish dismisses, so start must run before finish.
    activity.progressDialog = ProgressDialog.show(activity, "",
        activity.getString(R.string.profile_edit_saving), true);
  }

  @Override
  protected void onDataWithCacheFlag(Object result, boolean dataFromCache) {
    // clean up the bitmap if we have one
    if (activity.newPhoto != null) {
      activity.newPhoto.recycle();
      activity.newPhoto = null;
    }
    // invalidate stream and zones caches if parameters have changed
    if (activity.changed) {
      activity.getStravaApp().getGateway().invalidateStreamsAndZonesCaches();
    }
    // finish the activity
    if (callback != null) {
      callback.onComplete();
    }
  }

  @Override
  protected void onFinish() {
    activity.progressDialog.dismiss();
  }

  @Override
  protected DialogPanel getDialogPanel() {
    return activity.dialogPanel;
  }

  protected void setCallback(ProfileEditCallback callback) {
    // Must be set before the save result arrives to take effect.
    this.callback = callback;
  }
}
