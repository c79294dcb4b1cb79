/*
 * On a tap, opens PremiumActivity from the fragment's screen with a preselect index.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

/**
 * Opens the premium screen from the live friends list's upsell.
 */
class ActiveFriendsUpsellListener implements View.OnClickListener {
    final AthleteListFragment fragment;

    ActiveFriendsUpsellListener(AthleteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), PremiumActivity.class);
        // The value 4 goes to PremiumActivity under this key; PremiumActivity decides what it
        // selects.
        intent.putExtra("index_to_preselect_key", 4);
        fragment.startActivity(intent);
    }
}
