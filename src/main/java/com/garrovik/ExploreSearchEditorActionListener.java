/*
 * Editor action listener for the segment search field. The Go or Search action of the soft
 * keyboard, or any key-down event, runs the screen's search; all other actions are left to the
 * field's default handling.
 */
package com.garrovik;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class ExploreSearchEditorActionListener implements TextView.OnEditorActionListener {
  final SegmentExploreActivity activity;

  ExploreSearchEditorActionListener(SegmentExploreActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Go, Search or any key-down event, such as a hardware Enter, starts the search. Returning
    // true consumes it.
    if (actionId == EditorInfo.IME_ACTION_GO
        || actionId == EditorInfo.IME_ACTION_SEARCH
        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
      activity.performSearch();
      return true;
    } else {
      // Returning false lets the field apply its default behaviour for the action, such as moving
      // focus on Next.
      return false;
    }
  }
}
