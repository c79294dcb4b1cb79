/*
 * Handles only the keyboard's search action; any other action returns false. For search, a pending
 * delayed hide is cancelled. With non-empty text, delayedHideRunnable is posted at once and the
 * keyboard is hidden. Empty text still returns true but does nothing more.
 */
package com.garrovik;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.garrovik.util.ActivityUtils;

class SearchEditorActionListener
    implements TextView.OnEditorActionListener
{

    final AthleteListActivity activity;

    SearchEditorActionListener(AthleteListActivity athletelistactivity)
    {
        activity = athletelistactivity;
    }

    @Override
    public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent)
    {
        boolean handled = true;
        if(actionId != EditorInfo.IME_ACTION_SEARCH)
        {
            handled = false;
        } else
        {
            activity.cancelDelayedHide();
            if(textview.getText().toString().length() > 0)
            {
                activity.handler.post(activity.delayedHideRunnable);
                ActivityUtils.hideKeyboard(activity, activity.searchEditText);
                return true;
            }
        }
        return handled;
    }
}
