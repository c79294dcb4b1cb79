/*
 * Chains a focus listener onto the login password field. The email suggestion dropdown is closed
 * when the field gains focus, and the listener the field had before is still called after that.
 */
package com.garrovik;

import android.view.View;

/**
 * When the password gets the focus, closes the email suggestions that would cover it, then hands
 * the change to the listener the view had before.
 */
class PasswordFocusChangeListener implements View.OnFocusChangeListener {
    final LoginFragment fragment;
    final View.OnFocusChangeListener previousListener;

    PasswordFocusChangeListener(LoginFragment fragment, View.OnFocusChangeListener previousListener) {
        this.fragment = fragment;
        this.previousListener = previousListener;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            fragment.emailField.dismissDropDown();
        }
        // The field may have had no earlier listener, hence the null check; on loss of focus the
        // change is only passed on.
        if (previousListener != null) {
            previousListener.onFocusChange(view, hasFocus);
        }
    }
}
