/*
 * Shows a small dimmed popup over the previous screen, choosing its layout from the popupType
 * intent extra: 1 shows the notifications popup and 2 the unsynced-feed popup. Any other value,
 * including a missing extra, finishes at once. Type 2 is tracked each time it resumes, and any
 * touch the popup's views do not handle closes it.
 */
package com.garrovik;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.garrovik.analytics.TrackingEvent;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;

/**
 * Small popup window shown on top of the current activity.
 */
public class StravaPopupActivity extends SherlockBaseLiveActivity {

    private int popupType;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // disables the activity's title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // dim the activity behind the popup
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        final WindowManager.LayoutParams params = getWindow().getAttributes();
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The size follows the display: on 1080 by 1920 pixels the popup is 1030 wide and
        // (int)(1920 / 1.4) = 1371 high.
        params.width = metrics.widthPixels - 50;
        params.height = (int) (metrics.heightPixels / 1.4f);
        params.alpha = 1.0f;
        // Works with FLAG_DIM_BEHIND set above; 0 would leave the background undimmed and 1 would
        // make it fully dark.
        params.dimAmount = 0.75f;
        getWindow().setAttributes(params);

        popupType = getIntent().getIntExtra("popupType", -1);
        if (popupType == -1) {
            finish();
        } else {
            switch (popupType) {
                case 1:
                    this.setContentView(R.layout.notifications_popup);
                    break;
                case 2:
                    this.setContentView(R.layout.feed_unsynced_popup);
                    break;
                default:
                    AppLog.verbose("StravaPopupActivity",
                            "Warning - unknown popup type passed to intent: " + popupType);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the unsynced-feed popup is tracked, on every resume.
        if (popupType == 2) {
            trackEvent(TrackingEvent.ACTIVITIES_UNSYNCED);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no view consumed, so tapping anywhere
        // outside a control dismisses the popup.
        finish();
        return true;
    }
}
