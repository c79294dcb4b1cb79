/*
 * On a tap, saves the checkbox's new state in the activity status setting and then passes the same
 * state to the fragment.
 */
package com.garrovik;

import android.view.View;
import android.widget.CheckBox;

import com.garrovik.prefs.StravaPreference;

/**
 * Stores the live friends list's toggle as the activity status setting.
 */
class ActiveFriendsToggleListener implements View.OnClickListener {
    final AthleteListFragment fragment;

    ActiveFriendsToggleListener(AthleteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Only a CheckBox can carry this listener; a tap on any other view throws
        // ClassCastException.
        boolean checked = ((CheckBox) v).isChecked();
        StravaPreference.edit().putValue(StravaPreference.ACTIVITY_STATUS, checked).commit();
        fragment.setActiveFriendsChecked(checked);
    }
}
