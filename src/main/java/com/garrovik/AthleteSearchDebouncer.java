/*
 * When run, passes the current text of the search field to the fragment on the pager's current
 * page.
 */
package com.garrovik;

/**
 * Runs the search typed so far on the list shown; posted with a delay while the user types.
 */
class AthleteSearchDebouncer implements Runnable {

    final AthleteListActivity activity;

    AthleteSearchDebouncer(AthleteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Reads the page and the text when it runs, not when it is posted, so only the latest
        // input is searched.
        activity.getFragmentAt(activity.pager.getCurrentItem())
                .setSearchQuery(activity.searchEditText.getText().toString());
    }
}
