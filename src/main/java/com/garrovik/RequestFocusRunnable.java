/*
 * Focuses the search field and shows the keyboard. SearchExpandListener posts it to the handler so
 * that it runs after the action view has finished expanding.
 */
package com.garrovik;

import com.garrovik.util.ActivityUtils;

class RequestFocusRunnable implements Runnable {
  final  SearchExpandListener expandListener;

  RequestFocusRunnable(SearchExpandListener expandListener) {
    this.expandListener = expandListener;
  }

  @Override
  public void run() {
    expandListener.activity.searchEditText.requestFocus();
    ActivityUtils.showKeyboard(expandListener.activity, expandListener.activity.searchEditText);
  }
}
