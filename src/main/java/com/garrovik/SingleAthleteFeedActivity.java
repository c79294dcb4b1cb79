/*
 * Hosts an ActivitiesListFragment for the athlete id passed in the intent and mirrors its loading
 * state in the action bar. The list calls showLoading and showLoadResult, which turn the
 * indeterminate progress spinner on or off and hide or show the refresh menu item. onDone, the
 * SaveListener callback, asks the fragment to refresh. Up navigation goes to the profile tab for
 * the signed-in athlete's own feed and to the home activity for anyone else, rebuilding the back
 * stack when needed.
 */
package com.garrovik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garrovik.persistence.Gateway;
import com.garrovik.run.R;
import com.garrovik.ui.ActivitiesListFragment;
import com.garrovik.ui.ActivitiesListFragment.ListMode;
import com.garrovik.ui.DialogPanel;
import com.garrovik.ui.ListLoadListener;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;

/**
 * Activity which shows the feed of a single athlete.
 */
public class SingleAthleteFeedActivity extends SherlockBaseActivity implements SaveListener, ListLoadListener {

    private ActivitiesListFragment activitiesFragment;
    private DialogPanel dialogPanel;
    private MenuItem refreshMenuItem;
    private int athleteId;

    @Override
    public DialogPanel getDialogPanel() {
        return dialogPanel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be requested before any content view is set, or the spinner used below is not
        // available.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        getSupportActionBar().setTitle(R.string.single_athlete_feed_activity_title);
        super.onCreate(savedInstanceState);

        // -1 marks a missing extra; without a real id nothing can be shown, so the activity fails
        // fast.
        athleteId = getIntent().getIntExtra("athleteId", -1);
        if (athleteId == -1) {
            throw new IllegalStateException("SingleAthleteFeedActivity requires StravaConstants.ATHLETE_ID_EXTRA be passed");
        }

        setContentView(R.layout.profile_activities);
        dialogPanel = (DialogPanel) findViewById(R.id.profile_activities_dialog_panel);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        activitiesFragment = ActivitiesListFragment.newInstance(athleteId, ListMode.ONE);
        transaction.add(R.id.profile_activities_fragment_container, activitiesFragment);
        transaction.commit();
    }

    @Override
    public void showLoading() {
        showLoadingIndicator();
    }

    @Override
    public void showLoadResult(final boolean success, final Bundle bundle) {
        if (!success) {
            // Failures choose their message by comparing the result bundle with
            // Gateway.NO_INTERNET_CONNECTION; any other failure shows the generic sync message.
            if (Gateway.NO_INTERNET_CONNECTION.equals(bundle)) {
                dialogPanel.showErrorMessage(R.string.connection_unavailable, "");
            } else {
                dialogPanel.showErrorMessage(R.string.feed_sync_failed, "");
            }
        }
        // The spinner stays up while the fragment still reports a refresh, so an early result does
        // not hide it mid-load.
        if (!isFeedLoading()) {
            hideLoading();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Cached so showLoadingIndicator and hideLoading can toggle it later; it is null until the
        // menu is first prepared, which those methods check.
        refreshMenuItem = menu.findItem(R.id.itemMenuRefresh);
        final boolean feedLoading = isFeedLoading();
        refreshMenuItem.setVisible(!feedLoading);
        refreshMenuItem.setEnabled(!feedLoading);
        return true;
    }

    /** Respond to the action bar's Up/Home button */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home){
            final Intent upIntent;
            // Compares the shown athlete with the signed-in user to choose the Up target.
            if (athleteId == getStravaApp().getUser().getAthleteId()) {
                // own feed, go up to the profile tab
                upIntent = NavigationUtils.createTabIntent(NavTab.PROFILE, getStravaApp());
            } else {
                upIntent = new Intent(this, getStravaApp().getHomeActivityClass());
                upIntent.putExtra("athleteId", athleteId);
            }
            // When Up should not simply return into the current task, a fresh stack is started
            // with the activity tab under the target, and this activity finishes.
            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                TaskStackBuilder.from(this)
                        .addNextIntent(NavigationUtils.createTabIntent(NavTab.ACTIVITY, getStravaApp()))
                        .addNextIntent(upIntent)
                        .startActivities();
                finish();
            } else {
                NavUtils.navigateUpTo(this, upIntent);
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private boolean isFeedLoading() {
        // False while the fragment has not been created yet.
        return activitiesFragment != null && activitiesFragment.isRefreshing();
    }

    private void showLoadingIndicator() {
        setSupportProgressBarIndeterminateVisibility(true);
        if (refreshMenuItem != null) {
            refreshMenuItem.setVisible(false);
            refreshMenuItem.setEnabled(false);
        }
    }

    private void hideLoading() {
        setSupportProgressBarIndeterminateVisibility(false);
        if (refreshMenuItem != null) {
            refreshMenuItem.setVisible(true);
            refreshMenuItem.setEnabled(true);
        }
    }

    /**
     * Refreshes the activities list.
     */
    @Override
    public void onDone() {
        if (activitiesFragment != null) {
            // Refreshes only once the fragment exists.
            activitiesFragment.refreshFeed();
        }
    }
}
