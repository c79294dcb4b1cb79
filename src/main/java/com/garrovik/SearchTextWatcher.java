/*
 * Watches the search box text. The clear button is shown while there is text and hidden when the
 * box is empty. Once the text has 3 or more characters, delayedHideRunnable is rescheduled 800 ms
 * after each change.
 */
package com.garrovik;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher
    implements TextWatcher
{

    final AthleteListActivity activity;

    SearchTextWatcher(AthleteListActivity athletelistactivity)
    {
        activity = athletelistactivity;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        View view = activity.searchView.findViewById(com.garrovik.run.R.id.search_edit_text_close);
        if(charsequence.length() > 0)
        {
            if(view.getVisibility() != View.VISIBLE)
                view.setVisibility(View.VISIBLE);
        } else
        {
            view.setVisibility(View.GONE);
        }
        activity.cancelDelayedHide();
        if(charsequence.length() >= 3)
        {
            // Removing before posting keeps at most one run pending, so typing r-u-n-s quickly
            // runs it once, 800 ms after the s.
            activity.handler.removeCallbacks(activity.delayedHideRunnable);
            activity.handler.postDelayed(activity.delayedHideRunnable, 800L);
        }
    }
}
