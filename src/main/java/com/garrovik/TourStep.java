package com.garrovik;

import com.garrovik.analytics.TrackingEvent;
import com.garrovik.run.R;

/**
 * What state the tour is in.
 */
enum TourStep {
    /**
     * Declaration order is the tour order and must match the pager pages, since page index equals
     * ordinal. Only the last step has button text; the others pass null.
     */
    PROVE_YOUR_STORY(null, R.string.explore_tour_prove_your_story_body, R.string.explore_tour_prove_your_story_title, TrackingEvent.TOUR_PROVE_YOUR_STORY),
    PROVE_YOUR_EFFORTS(null, R.string.explore_tour_prove_your_efforts_body, R.string.explore_tour_prove_your_efforts_title, TrackingEvent.TOUR_PROVE_YOUR_EFFORTS),
    PROVE_TO_OTHERS(null, R.string.explore_tour_prove_to_others_body, R.string.explore_tour_prove_to_others_title, TrackingEvent.TOUR_PROVE_TO_OTHERS),
    PROVE_TO_YOURSELF(null, R.string.explore_tour_prove_to_yourself_body, R.string.explore_tour_prove_to_yourself_title, TrackingEvent.TOUR_PROVE_TO_YOURSELF),
    PROVE_IT(R.string.explore_tour_get_started_button, R.string.explore_tour_prove_it_body, R.string.explore_tour_prove_it_title, TrackingEvent.TOUR_PROVE_IT);

    final Integer buttonTextRes;
    final int descriptionRes;
    final int titleRes;
    final TrackingEvent analyticsEvent;

    /**
     * Argument order is button text, description, title, event.
     */
    TourStep(Integer buttonTextRes, int descriptionRes, int titleRes, TrackingEvent analyticsEvent) {
        this.buttonTextRes = buttonTextRes;
        this.descriptionRes = descriptionRes;
        this.titleRes = titleRes;
        this.analyticsEvent = analyticsEvent;
    }

    /**
     * @return the previous tour state or null if there is none
     */
    TourStep previous() {
        TourStep[] values = values();
        // Example: PROVE_YOUR_EFFORTS, ordinal 1, returns PROVE_YOUR_STORY; PROVE_YOUR_STORY
        // returns null.
        return (this.ordinal() > 0) ? values[this.ordinal() - 1] : null;
    }

    /**
     * @return the next tour state or null if there is none
     */
    TourStep next() {
        TourStep[] values = values();
        // Example: PROVE_IT has ordinal 4 of 5 values, so it returns null.
        return (this.ordinal() < values.length - 1) ? values[this.ordinal() + 1] : null;
    }

    /**
     * Is this the first state?
     */
    boolean isFirst() {
        return this.ordinal() == 0;
    }

    /**
     * Is this the last state?
     */
    boolean isLast() {
        return this.ordinal() == values().length - 1;
    }

    /**
     * Get the first state
     */
    static TourStep first() {
        return TourStep.values()[0];
    }

}
