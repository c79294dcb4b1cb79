/*
 * Drives the walk-through overlay on the explore screen and holds the current TourStep, showing
 * its title, text, optional button and arrows. Steps change through the arrow methods or by
 * swiping the image pager; the pager's listener calls showTourStep back without animating.
 * enterTour inflates the overlay before it shows a step, because showTourStep uses the views and
 * pager that inflateTour creates. refreshTourState decides whether the overlay appears, from the
 * showTour request and the user's login and dismissal state. The step and request can be restored
 * from a saved Bundle.
 */
package com.garrovik;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.garrovik.run.R;
import com.garrovik.ui.DisableableScrollView;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;
import com.garrovik.util.AppLog;

/**
 * Represents the tour on top of {@link SegmentExploreActivity}
 */
class SegmentExploreTourController {

    final SegmentExploreActivity activity;

    /**
     * What state of the tour we are in.
     */
    private TourStep tourState;

    /**
     * Set once inflateTour has inflated the stub and built the pager, so later calls do not
     * inflate again.
     */
    private boolean tourImagesReady;

    /**
     * When true, the tour is shown even to logged-in users or users who dismissed it. It is set by
     * markTourShown or restored state and cleared by the action button.
     */
    private boolean showTour;

    /**
     * Null until inflateTour creates it. TourPageChangeListener uses it to reach the pager's
     * parent.
     */
    ViewPager tourImagePager;

    SegmentExploreTourController(SegmentExploreActivity activity, Bundle savedInstanceState) {
        this.activity = activity;

        this.showTour = false;
        this.tourImagesReady = false;

        // State is restored only when tour_state is present. show_tour is read from the same
        // bundle and defaults to false when absent.
        if (savedInstanceState != null && savedInstanceState.containsKey("tour_state")) {
            this.tourState = (TourStep) savedInstanceState.get("tour_state");
            this.showTour = savedInstanceState.getBoolean("show_tour");
        } else {
            this.tourState = TourStep.first();
        }
    }

    private void setTourVisibility(int visibility) {

        View scroll = activity.findViewById(R.id.tour_scrollbar);
        // The scroll container is null-checked and may be absent, while the background view is
        // used directly.
        if (scroll != null) {
            scroll.setVisibility(visibility);
        }
        activity.findViewById(R.id.tour_background).setVisibility(visibility);

        // if we are turning the overlay off - re-show the cta
        if (visibility != View.VISIBLE) {
            // Hiding the overlay brings back the call-to-action panel only for logged-out users;
            // enterTour hid it on the way in.
            if (!activity.getStravaApp().isLoggedIn()) {
                activity.showCtaPanel();
            }
        }
    }

    /**
     * @return true if the tour is visible
     */
    public boolean isTourVisible() {
        // Returns false when no view with this id is found, as well as when it is not visible.
        View tourRoot = activity.findViewById(R.id.explore_tour);
        return tourRoot != null && tourRoot.getVisibility() == View.VISIBLE;
    }

    /**
     * Move the tour left (will only actually happen if the state is valid)
     */
    public void navTourLeft() {
        // previous() returns null on the first step, so moving left there does nothing.
        TourStep newState = tourState.previous();
        if (newState != null) {
            showTourStep(newState, true);
        }
    }

    /**
     * Move the tour right (will only actually happen if the state is valid)
     */
    public void navTourRight() {
        // next() returns null on the last step, so moving right there does nothing.
        TourStep newState = tourState.next();
        if (newState != null) {
            showTourStep(newState, true);
        }
    }

    public void showTourStep(TourStep newStep, boolean triggerAnimation) {
        com.google.common.base.Preconditions.checkNotNull(newStep);

        // The old step is kept so the code below can decide whether the pager should animate.
        final TourStep previousState = tourState;
        tourState = newStep;

        ((TextView) activity.findViewById(R.id.tour_header)).setText(tourState.titleRes);
        ((TextView) activity.findViewById(R.id.tour_description)).setText(tourState.descriptionRes);
        Button button = ((Button) activity.findViewById(R.id.tour_button));
        // Only steps with button text show the button; in TourStep that is PROVE_IT alone.
        if (tourState.buttonTextRes == null) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(tourState.buttonTextRes);
        }

        // update the buttons
        if (tourState.isFirst()) {
            // The first step hides the left arrow and its fold, the last step hides the right
            // ones, and middle steps show both.
            activity.findViewById(R.id.tour_left).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.explore_tour_left_fold).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.tour_right).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.explore_tour_right_fold).setVisibility(View.VISIBLE);
        } else if (tourState.isLast()) {
            activity.findViewById(R.id.tour_right).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.explore_tour_right_fold).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.tour_left).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.explore_tour_left_fold).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.tour_right).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.explore_tour_right_fold).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.tour_left).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.explore_tour_left_fold).setVisibility(View.VISIBLE);
        }

        if (triggerAnimation) {
            // The pager page equals the step's ordinal, so pages must follow TourStep order. It
            // animates only when the step changed; showing the same step again, as enterTour can,
            // jumps without animation.
            tourImagePager.setCurrentItem(tourState.ordinal(), previousState != tourState);
        }

        // The button movement needs to wait till the views have been laid out - so
        // we post it for later.
        activity.findViewById(R.id.tour_button).post(new TourButtonLayoutTask(this));

        activity.trackEvent(newStep.analyticsEvent);
    }

    /**
     * Records the dismissal on the user so later refreshTourState calls skip the tour, then closes
     * it.
     */
    public void actionClicked() {
        // there is only one tour action: starting using segment explore!
        activity.getStravaApp().getUser().setTourDismissed(true);

        showTour = false;
        // Only PROVE_IT has a button, so any other step here is logged as an error, but the tour
        // still exits.
        if (tourState != TourStep.PROVE_IT) {
            AppLog.error("SegmentExploreActivity$Tour", "State " + tourState + " should not have had a button click on the tour");
        }
        exitTour();
    }

    /**
     * Order matters: the overlay is inflated before its views are made visible and filled with the
     * current step.
     */
    public void enterTour() {
        activity.hideCtaPanel();
        inflateTour();
        setTourVisibility(View.VISIBLE);
        showTourStep(tourState, true);
        // The home button is turned off while the tour is up; exitTour rebuilds the explore action
        // bar.
        activity.getSupportActionBar().setHomeButtonEnabled(false);
        activity.getSupportActionBar().setTitle(R.string.nav_explore_title);

    }

    public void exitTour() {
        setTourVisibility(View.GONE);
        // Resets to the first step so the next entry starts from the beginning.
        tourState = TourStep.first();
        NavigationUtils.setupActionBar(activity.getSupportActionBar(), NavTab.EXPLORE, activity.getStravaApp(), activity);
        NavigationUtils.selectTab(activity.getSupportActionBar(), NavTab.EXPLORE);
    }

    /**
     * Disables the tour scroll view when the bottom of the tour button is above the bottom of the screen.
     */
    final void updateScrollbarState() {
        View tourButton = activity.findViewById(R.id.tour_button);
        int[] location = new int[2];
        // The button needs a finished layout to give real coordinates, which is why showTourStep
        // posts this through TourButtonLayoutTask.
        tourButton.getLocationOnScreen(location);
        int heightOfScreen = activity.getResources().getDisplayMetrics().heightPixels;
        int bottomOfView = location[1] + tourButton.getHeight();

        // Example: a button at y=1500 with height 100 on a 1920-pixel screen ends at 1600, which
        // is less than 1920, so scrolling is turned off. If it ended at 2000, scrolling would stay
        // on.
        boolean buttonOverflowing = bottomOfView < heightOfScreen;
        DisableableScrollView scroll = (DisableableScrollView) activity.findViewById(R.id.tour_scrollbar);
        scroll.setDisabled(buttonOverflowing);

    }

    /**
     * Idempotently inflate the tour view
     */
    private void inflateTour() {
        if (!tourImagesReady) {
            ((ViewStub) activity.findViewById(R.id.stub_segment_explore_tour)).inflate();

            // There is one image per TourStep, in ordinal order, so pager pages line up with
            // steps.
            View f1 = activity.createTourImage(R.drawable.tour_image_1);
            View f2 = activity.createTourImage(R.drawable.tour_image_2);
            View f3 = activity.createTourImage(R.drawable.tour_image_3);
            View f4 = activity.createTourImage(R.drawable.tour_image_4);
            View f5 = activity.createTourImage(R.drawable.tour_image_5);

            tourImagePager = (ViewPager) activity.findViewById(R.id.tour_image_pager);
            tourImagePager.setAdapter(new StaticViewPagerAdapter(new View[]{f1, f2, f3, f4, f5}));
            tourImagePager.setOnPageChangeListener(new TourPageChangeListener(this));
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            int padding = (int) (2 /*sides*/ * metrics.density * 15 /*padding in dp*/);
            int maxWidth = metrics.widthPixels - padding;
            // Example: at density 2 on a 1080-pixel-wide screen, padding is 2*2*15 = 60, width
            // 1020 and height 1020*472/636 = 756 after integer division.
            int maxHeight = maxWidth * 472 / 636;
            tourImagePager.getLayoutParams().height = maxHeight;
            ((View) tourImagePager.getParent()).getLayoutParams().height = maxHeight;
            tourImagePager.requestLayout();
            tourImagesReady = true;
        }
    }

    /**
     * Shows the tour if it was requested or the user is neither logged in nor has dismissed it; hides it otherwise.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public void refreshTourState() {
        // Example: a logged-in user with no show request gets skipTourFlag true and the tour
        // exits. A logged-out user who never dismissed it, or anyone after markTourShown, gets the
        // tour.
        boolean skipTourFlag = !showTour && (activity.getStravaApp().getUser().isLoggedIn() || activity.getStravaApp().getUser().isTourDismissed());
        boolean showTheTour = !skipTourFlag;
        if (showTheTour) {
            activity.tourController.enterTour();
            return;
        } else {
            activity.tourController.exitTour();
            return;
        }
    }

    /**
     * Requests that the tour be shown on the next refresh.
     */
    public void markTourShown() {
        showTour = true;
    }

}
