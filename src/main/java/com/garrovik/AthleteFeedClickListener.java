/*
 * Click listener that opens the single-athlete feed screen, passing the host's athleteId as the
 * "athleteId" extra.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

class AthleteFeedClickListener implements View.OnClickListener {
    final ProfileActivity host;

    AthleteFeedClickListener(final ProfileActivity profileActivity) {
        host = profileActivity;
    }

    public void onClick(final View view) {
        Intent intent = new Intent(host, SingleAthleteFeedActivity.class);
        intent.putExtra("athleteId", host.athleteId);
        host.startActivity(intent);
    }
}
