/*
 * Click handler that opens AthleteSearchActivity, using the fragment's getStravaApp() result as
 * the Intent's Context and the fragment itself to start it.
 */
package com.garrovik.ui;

import android.content.Intent;
import android.view.View;

import com.garrovik.AthleteSearchActivity;

class AthleteSearchClickListener implements View.OnClickListener {

    final ActivitiesListFragment fragment;

    AthleteSearchClickListener(ActivitiesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.startActivity(new Intent(fragment.getStravaApp(), AthleteSearchActivity.class));
    }
}
