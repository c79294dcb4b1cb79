/*
 * Opens the profile editor with the profileFieldFocus extra set to 2; the summary fragment's
 * equivalent listener passes 1.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

class PowerZonesProfileClickListener
    implements android.view.View.OnClickListener
{

    final ActivityPacePowerZonesFragment fragment;

    PowerZonesProfileClickListener(ActivityPacePowerZonesFragment activitypacepowerzonesfragment)
    {
        fragment = activitypacepowerzonesfragment;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(fragment.getActivity(), ProfileEditActivity.class);
        intent.putExtra("profileFieldFocus", 2);
        fragment.startActivity(intent);
    }
}
