/*
 * Wraps a focus request on the login fragment's email field as a Runnable for later execution.
 */
package com.garrovik;

class FocusRunnable implements Runnable {
	final LoginFragment fragment;

	FocusRunnable(LoginFragment fragment) {
		this.fragment = fragment;
	}

	public void run() {
		fragment.emailField.requestFocus();
	}
}
