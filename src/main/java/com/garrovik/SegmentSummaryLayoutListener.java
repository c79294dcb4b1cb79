/*
 * On every global layout pass, asks the summary fragment to report its map size, so a size that
 * changes after layout is picked up.
 */
package com.garrovik;

import android.view.ViewTreeObserver;

class SegmentSummaryLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final SegmentSummaryFragment fragment;

    SegmentSummaryLayoutListener(SegmentSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        fragment.reportMapSize();
    }
}
