/*
 * Click listener that opens the athlete list screen for the host's athlete, offering list types 2
 * and 3 with 3 preselected, and waits for a result under request code 234.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

class AthleteListClickListener implements View.OnClickListener {
    final ProfileActivity host;

    AthleteListClickListener(final ProfileActivity profileActivity) {
        host = profileActivity;
    }

    public void onClick(final View view) {
        Intent intent = new Intent(host, AthleteListActivity.class);
        intent.putExtra("athlete_list_type_extra", new int[]{2, 3});
        intent.putExtra("athlete_list_type_preselected_extra", 3);
        intent.putExtra("athlete", host.athlete);
        host.startActivityForResult(intent, 234);
    }
}
