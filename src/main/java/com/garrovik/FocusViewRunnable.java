/*
 * A Runnable that asks the stored view for input focus when it runs, so callers can post the
 * request to happen later.
 */
package com.garrovik;

import android.view.View;

class FocusViewRunnable implements Runnable {
    final SignupFragment signupFragment;
    final View view;

    FocusViewRunnable(SignupFragment signupFragment, View view) {
        this.signupFragment = signupFragment;
        this.view = view;
    }

    public void run() {
        this.view.requestFocus();
    }
}
