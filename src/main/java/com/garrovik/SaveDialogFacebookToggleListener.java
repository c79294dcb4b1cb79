/*
 * Saves the Facebook box state as the user's sharing default each time the box is clicked.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

class SaveDialogFacebookToggleListener implements View.OnClickListener {
	final SaveActivityDialog dialog;
	
	SaveDialogFacebookToggleListener(SaveActivityDialog genericWrapperOrSomethingLikeThat) {
		dialog = genericWrapperOrSomethingLikeThat;
	}
	
	@Override
	public void onClick(View v) {
	    StravaApplication app = (StravaApplication)dialog.getContext().getApplicationContext();
	    app.getUser().setDefaultToFacebookSharing(dialog.facebookCheckBox.isChecked());
	    // Checking the box without publish permission opens FacebookPermissionsStubActivity. When
	    // the save dialog regains focus, its onWindowFocusChanged sets the box from the permission
	    // then held.
	    if (dialog.facebookCheckBox.isChecked() && !app.getUser().hasPublishFacebookPermissions()) {
            Intent intent = new Intent(dialog.getContext(), FacebookPermissionsStubActivity.class);
            dialog.getContext().startActivity(intent);
	    }
	}	
}
