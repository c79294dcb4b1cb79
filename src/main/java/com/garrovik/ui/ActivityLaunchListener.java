/*
 * Click handler that starts a fixed activity class from a host activity, optionally with extras,
 * either plainly or for a result when a request code is given.
 */
package com.garrovik.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ActivityLaunchListener implements View.OnClickListener {

	private Activity activity;
	private Class<? extends Activity> activityClass;
	Bundle extras = null;
	/**
	 * A value of -1 means no result is wanted; any other value is passed to
	 * startActivityForResult.
	 */
	int requestCode;

	public ActivityLaunchListener(Activity activity, Class<? extends Activity> activityClass, int requestCode) {
		this.activity = activity;
		this.activityClass = activityClass;
		this.requestCode = requestCode;
	}

	public ActivityLaunchListener(Activity activity, Class<? extends Activity> activityClass) {
		this(activity, activityClass, -1);

	}

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, activityClass);
		if (extras != null) {
			// The whole bundle is swapped in and read at click time, so a later setExtras call
			// changes later clicks.
			intent.replaceExtras(extras);
		}
		if (requestCode == -1) {
			activity.startActivity(intent);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

}
