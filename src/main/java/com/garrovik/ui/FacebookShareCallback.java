package com.garrovik.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.ResultListener;
import com.garrovik.run.R;

/** Shows a toast regardless for facebook share attempts. */
class FacebookShareCallback implements ResultListener {
    final ActivitiesListFragment fragment;

    FacebookShareCallback(ActivitiesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        // Only SUCCESS and FAILURE show a toast. Any other result code is ignored
        // without feedback.
        if (resultCode == Gateway.SUCCESS || resultCode == Gateway.FAILURE) {
            int mesId = resultCode == Gateway.SUCCESS ? R.string.activity_share_dialog_facebook_post_success : R.string.activity_share_dialog_facebook_post_error;
            Context context = fragment.getActivity();
            Toast.makeText(context, context.getString(mesId), Toast.LENGTH_SHORT).show();
        }
    }
}
