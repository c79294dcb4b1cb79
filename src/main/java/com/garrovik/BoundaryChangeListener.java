/*
 * Reacts to paging in the category filter. A page change schedules a delayed segment refresh, and
 * the start of a load cancels any pending one. Both clear the last marker-click time.
 */
package com.garrovik;

import com.garrovik.ui.PagingListener;

class BoundaryChangeListener implements PagingListener {
  final SegmentExploreActivity activity;

  BoundaryChangeListener(SegmentExploreActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPageChanged(int oldCat, int newCat) {
    activity.refreshSegmentsDelayed();
    activity.lastMapMoveTime = null;
  }

  @Override
  public void onLoadStarted() {
    activity.cancelRefresh();
    activity.lastMapMoveTime = null;
  }
}
