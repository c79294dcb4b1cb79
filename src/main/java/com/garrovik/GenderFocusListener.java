/*
 * Focus listener that opens the gender dialog whenever its view gains focus; losing focus does
 * nothing.
 */
package com.garrovik;

import android.view.View;

class GenderFocusListener implements View.OnFocusChangeListener {
  final ProfileEditActivity activity;

  GenderFocusListener(ProfileEditActivity activity) {
    this.activity = activity;
  }


  public void onFocusChange(View view, boolean hasFocus) {
    if (hasFocus) activity.showGenderDialog(view);
  }
}
