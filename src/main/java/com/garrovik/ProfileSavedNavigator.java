/*
 * Edit completion callback that launches the profile tab and then finishes the edit activity.
 */
package com.garrovik;

import com.garrovik.ui.NavigationUtils;
import com.garrovik.ui.NavTab;

class ProfileSavedNavigator implements ProfileEditCallback {
    final ProfileEditActivity activity;
    ProfileSavedNavigator(ProfileEditActivity activity) {
        this.activity = activity;
    }

    public void onComplete() {
        NavigationUtils.launchTab(NavTab.PROFILE, activity.getStravaApp(), activity);
        activity.finish();
    }
}
