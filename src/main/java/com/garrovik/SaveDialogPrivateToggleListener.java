/*
 * Keeps private and Facebook sharing exclusive and, while the user's setting asks for it, shows a
 * notice explaining private activities.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.view.View;

import com.garrovik.run.R;

class SaveDialogPrivateToggleListener implements View.OnClickListener {
	final SaveActivityDialog dialog;
	
	SaveDialogPrivateToggleListener(SaveActivityDialog genericWrapperOrSomethingLikeThat) {
		dialog = genericWrapperOrSomethingLikeThat;
	}
	
	@Override
	public void onClick(View v) {
	    // The checkbox has already toggled when this runs, so isChecked is the new state. Turning
	    // private on clears and disables Facebook; turning it off re-enables Facebook without
	    // checking it again.
	    if (dialog.facebookCheckBox.isChecked() && dialog.privateCheckBox.isChecked()) {
	        dialog.facebookCheckBox.setChecked(false);
	    }
		dialog.facebookCheckBox.setEnabled(!dialog.privateCheckBox.isChecked());
		StravaApplication app = (StravaApplication)dialog.getContext().getApplicationContext();
		// Shown only when private was just turned on and the user should still be prompted. The
		// positive button keeps private; the negative button or cancelling reverts it through the
		// two listeners.
		if (dialog.privateCheckBox.isChecked() && app.getUser().shouldPromptAboutPrivateActivities()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext())
				.setTitle(R.string.save_activity_dialog_private_dialog_title)
				.setMessage(R.string.save_activity_dialog_private_dialog_body)
				.setPositiveButton(R.string.save_activity_dialog_private_dialog_positive_button, null)
				.setNegativeButton(
						R.string.save_activity_dialog_private_dialog_negative_button,
						new SaveDialogPrivateNegativeListener(this)
				)
				.setOnCancelListener(new SaveDialogPrivateCancelListener(this));
				// Called before the alert is shown, so it runs whatever the user picks next.
				app.getUser().promptAboutPrivateActivities();
				builder.show();
		}
	}	
}
