/*
 * Posted when the search item expands; it gives the search edit text focus first and then shows
 * the keyboard for it.
 */
package com.garrovik;

import com.garrovik.util.ActivityUtils;

class SearchFocusRunnable
    implements Runnable
{

    final SearchActionExpandListener listener;

    SearchFocusRunnable(SearchActionExpandListener searchactionexpandlistener)
    {
        listener = searchactionexpandlistener;
    }

    @Override
    public void run()
    {
        listener.activity.searchEditText.requestFocus();
        ActivityUtils.showKeyboard(listener.activity, listener.activity.searchEditText);
    }
}
