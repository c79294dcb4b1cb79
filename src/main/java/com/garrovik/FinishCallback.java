/*
 * Edit completion callback that simply finishes the profile edit activity.
 */
package com.garrovik;

class FinishCallback implements ProfileEditCallback {
    final ProfileEditActivity activity;

    FinishCallback(ProfileEditActivity activity) {
        this.activity = activity;
    }

    public void onComplete() {
        activity.finish();
    }
}
