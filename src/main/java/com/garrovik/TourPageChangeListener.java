/*
 * Keeps the tour controller in step with swipes on its image pager, showing the matching step for
 * each selected page. During a drag it stops the pager's parent from intercepting touches, so an
 * enclosing view does not take over the swipe.
 */
package com.garrovik;

import android.support.v4.view.ViewPager;

import com.garrovik.util.AppLog;

/**
 * Listens to page changes of the tour image pager.
 */
class TourPageChangeListener implements ViewPager.OnPageChangeListener {

    final SegmentExploreTourController tourController;

    TourPageChangeListener(SegmentExploreTourController tourController) {
        this.tourController = tourController;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // nothing
    }

    @Override
    public void onPageSelected(int i) {
        AppLog.verbose("SegmentExploreActivity$Tour", "onPageSelected position = " + i);
        // Page indexes are TourStep ordinals. Passing false keeps showTourStep from calling
        // setCurrentItem back on the pager.
        tourController.showTourStep(TourStep.values()[i], false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        boolean requestStopIntercept = (state == ViewPager.SCROLL_STATE_DRAGGING);
        tourController.tourImagePager.getParent().requestDisallowInterceptTouchEvent(requestStopIntercept);
        AppLog.verbose("SegmentExploreActivity$Tour", "onPageScrollStateChanged state = " + state + " requesting disallow intercept " + requestStopIntercept);
    }
}
