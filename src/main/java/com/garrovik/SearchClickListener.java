package com.garrovik;

import android.content.Intent;
import android.view.View;

/**
 * Opens athlete search from an empty following list.
 */
class SearchClickListener implements View.OnClickListener {
    final AthleteListFragment fragment;

    SearchClickListener(AthleteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getActivity(), AthleteSearchActivity.class));
    }
}
