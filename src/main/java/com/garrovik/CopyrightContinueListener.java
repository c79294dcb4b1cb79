package com.garrovik;

import android.view.View;

/**
 * The copyright page's continue button closes the page.
 */
class CopyrightContinueListener implements View.OnClickListener {
    final CopyrightInformationActivity activity;

    CopyrightContinueListener(CopyrightInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
