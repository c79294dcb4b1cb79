/*
 * Holds its fragment but does nothing on click. Registering any click listener makes the view
 * clickable, and that is what lets it take the taps.
 */
package com.garrovik;

import android.view.View;

/**
 * Click listener of a list fragment's loading view: the tap is taken by the loading view, so it
 * does not fall through to the list behind it.
 */
class FragmentClickListener implements View.OnClickListener {
    final StravaListFragment fragment;

    FragmentClickListener(StravaListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
    }
}
