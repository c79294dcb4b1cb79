/*
 * Runnable that requests input focus for the view given at construction each time it runs.
 */
package com.garrovik;

import android.view.View;

class FocusRequestRunnable implements Runnable {
  final ProfileEditActivity activity;
  final View view;

  FocusRequestRunnable(ProfileEditActivity activity, View view) {
    this.activity = activity;
    this.view = view;
  }

  public void run() {
    this.view.requestFocus();
  }
}
