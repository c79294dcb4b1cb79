package com.garrovik;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the name as edited by the user, unless the dialog itself is writing the default name.
 */
class SaveDialogNameWatcher implements TextWatcher {
	final SaveActivityDialog dialog;

	SaveDialogNameWatcher(SaveActivityDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!dialog.updatingName) {
			dialog.nameEdited = true;
		}
	}
}
