/*
 * Opens the profile editor with the profileFieldFocus extra set to 1; the power zones listener
 * passes 2 instead.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

class ProfileEditFocusClickListener
    implements android.view.View.OnClickListener
{

    final ActivitySummaryFragment fragment;

    ProfileEditFocusClickListener(ActivitySummaryFragment activitysummaryfragment)
    {
        fragment = activitysummaryfragment;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(fragment.getActivity(), ProfileEditActivity.class);
        intent.putExtra("profileFieldFocus", 1);
        fragment.startActivity(intent);
    }
}
