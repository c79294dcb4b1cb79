/*
 * Empties the search field when the close button inside the search action view is tapped.
 */
package com.garrovik;

import android.view.View;

class SearchClearListener implements View.OnClickListener {
  final  SegmentExploreActivity activity;

  SearchClearListener(SegmentExploreActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // Clearing the text also reaches the text watcher that addSearchAction attached to the field.
    activity.searchEditText.setText("");
  }
}
