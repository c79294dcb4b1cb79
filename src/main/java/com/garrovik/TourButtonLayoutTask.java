package com.garrovik;

/**
 * A task that is posted to recheck the scroll state of the tour
 */
class TourButtonLayoutTask implements Runnable {

    final SegmentExploreTourController tourController;

    TourButtonLayoutTask(SegmentExploreTourController tourController) {
        this.tourController = tourController;
    }

    /**
     * Posted to the tour button, so the position is read after layout has run.
     */
    @Override
    public void run() {
        tourController.updateScrollbarState();
    }
}
