/*
 * Text watcher on the segment search field that switches a close button's visibility as the text
 * changes.
 */
package com.garrovik;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the search field's close button only while the field holds text.
 */
class ExploreSearchTextWatcher implements TextWatcher {
  final SegmentExploreActivity activity;
  final View closeButton;

  ExploreSearchTextWatcher(SegmentExploreActivity activity, View closeButton) {
    this.activity = activity;
    this.closeButton = closeButton;
  }

  /**
   * Only the during-change callback is needed, so the before and after hooks are left empty.
   */
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Checked on every change: typing the first character shows the button, and deleting the last
    // one, leaving a length of 0, removes the button from the layout.
    closeButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
