/*
 * Hosts one or more athlete lists in a swipeable pager, one fragment per list type given in the
 * launching intent's int-array extra. onCreate reads the ride id, ride type and athlete extras,
 * checks that each requested list type has the extras it needs, builds one fragment and one tab
 * name per type, and records tabIndexToListType so later page events can map an index back to its
 * type. Small listener objects receive this activity and drive tab clicks, page changes and the
 * action-bar search box. onCreateOptionsMenu rebuilds the search item for whichever page is
 * current, and progressVisible lets a rebuilt menu restore the indeterminate spinner.
 */
package com.garrovik;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.google.common.base.Preconditions;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.ActivityType;
import com.garrovik.data.Athlete;
import com.garrovik.run.R;
import com.garrovik.ui.StravaTabGroup;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.AppLog;
import com.garrovik.util.DateFormatter;

import java.util.List;
import java.util.Map;

/**
 * Generic activity for showing any kind of athlete list.
 */
public class AthleteListActivity extends SherlockBaseLiveActivity {
    /**
     * -1 means no ride id was passed; the kudos and related list types require a positive value,
     * checked in onCreate.
     */
    private int rideId = -1;
    private String rideType = null;
    Handler handler;
	ViewGroup searchView;

	EditText searchEditText;
    /**
     * The action item that can be clicked to show the search box.
     */
    MenuItem searchMenuItem;
    private Athlete extraAthlete;
    private View searchCloseButton;
    /**
     * The logged in athlete.
     */
    private Athlete loggedInAthlete;
    ViewPager pager;
    /**
     * NOTE: is null if only one tab.
     */
    StravaTabGroup tabGroup;
    /**
     * Its order is the tab and page order; once the precondition in onCreate passes it holds at
     * least one entry.
     */
    private int[] listTypes = null;
    private AthleteListPagerAdapter pagerAdapter;
    /**
     * Keeps track of the tab/pager index and what list type that index should display.
     */
    private Map<Integer, Integer> tabIndexToListType;
    /*
     * Used to synchronize hiding or showing the indeterminate progress item.
     */
    final Object lock = new Object();
    /**
     * cancelDelayedHide removes any pending post of this runnable from handler.
     */
    final AthleteSearchDebouncer delayedHideRunnable = new AthleteSearchDebouncer(this);
    /**
     * Mirrors the last showProgress or hideProgress call so onCreateOptionsMenu can reapply it
     * after the menu is rebuilt.
     */
    private boolean progressVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
        handler = new Handler();

        // Must come before setContentView, because a window feature cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.athlete_list_container);

        rideId = getIntent().getIntExtra("rideId", -1);
        extraAthlete = (Athlete)getIntent().getSerializableExtra("athlete");
        rideType = getIntent().getStringExtra("rideType");
        // -1 when the extra is absent; that matches none of the handled types, so the first tab
        // stays selected.
        int listTypePreselected = getIntent().getIntExtra("athlete_list_type_preselected_extra", -1);
        listTypes = getIntent().getIntArrayExtra("athlete_list_type_extra");

        pager = (ViewPager) findViewById(R.id.athlete_list_container_pager);

        pagerAdapter = new AthleteListPagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive, so neighbouring list fragments are
        // kept while swiping.
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(new AthleteListPageListener(this));

        // Fails with IllegalArgumentException if no list types were passed; every later step
        // assumes at least one.
        Preconditions.checkArgument(listTypes != null && listTypes.length > 0, "No list types passed to AthleteListActivity");
        tabIndexToListType = com.google.common.collect.Maps.newHashMap();
        List<String> tabNames = com.google.common.collect.Lists.newArrayListWithCapacity(listTypes.length);
        int tabIndexToSelect = 0;
        // Look at each listType the calling Activity has asked to view, configure the detail Fragment, and create a tab for it
        for (int tabIndex = 0, listTypeLength = listTypes.length; tabIndex < listTypeLength; tabIndex++) {
            int listType = listTypes[tabIndex];
            tabIndexToListType.put(tabIndex, listType);
            // If a type appears twice the later index wins: types {2, 3, 2} with preselected type
            // 2 select tab index 2.
            if (listType == listTypePreselected) {
                tabIndexToSelect = tabIndex;
            }
            AthleteListFragment fragment;
            switch (listType) {
                case 0: // kudos
                    // Ride-based lists need a positive ride id; the fragment repeats this check
                    // when it builds its view.
                    Preconditions.checkState(rideId > 0, "ATHLETE_LIST_TYPE_KUDOS require activityId be passed as an extra");
                    fragment = AthleteListFragment.newInstanceForRide(rideId, listType, rideType);
                    pagerAdapter.addFragment(fragment);
                    tabNames.add(getString(R.string.athlete_list_activity_kudos_title));
                    
                    break;
                case 1: // related
                    Preconditions.checkState(rideId > 0, "ATHLETE_LIST_TYPE_RELATED require activityId be passed as an extra");
                    fragment = AthleteListFragment.newInstanceForRide(rideId, listType, rideType);
                    pagerAdapter.addFragment(fragment);
                    // The activity does not check rideType here; the related-list fragment rejects
                    // a null one in onCreateView.
                    tabNames.add(DateFormatter.getRelatedActivityTitle(getResources(), ActivityType.getTypeFromKey(rideType)));
                    break;
                case 2: // following
                    Preconditions.checkState(extraAthlete != null, "ATHLETE_LIST_TYPE_FOLLOWING requires athlete be passed as an extra");
                    fragment = AthleteListFragment.newInstanceForAthlete(listType, extraAthlete);
                    pagerAdapter.addFragment(fragment);
                    tabNames.add(getString(R.string.athlete_list_activity_following_title));
                    break;
                case 3: // followers
                    Preconditions.checkState(extraAthlete != null, "ATHLETE_LIST_TYPE_FOLLOWERS requires athlete be passed as an extra");
                    fragment = AthleteListFragment.newInstanceForAthlete(listType, extraAthlete);
                    pagerAdapter.addFragment(fragment);
                    tabNames.add(getString(R.string.athlete_list_activity_followers_title));
                    break;
                case 4: // athlete search
                    fragment = AthleteListFragment.newInstance(listType);
                    pagerAdapter.addFragment(fragment);
                    tabNames.add(getString(R.string.athlete_list_activity_athlete_search_title));
                    break;
                case 5: // facebook search
                    fragment = AthleteListFragment.newInstance(listType);
                    pagerAdapter.addFragment(fragment);
                    tabNames.add(getString(R.string.athlete_list_activity_facebook_search_title));
                    break;
                case 6: // live athletes
                    fragment = AthleteListFragment.newInstance(listType);
                    pagerAdapter.addFragment(fragment);
                    tabNames.add(getString(R.string.athlete_list_live_athletes_title));
                    break;
                default:
                    // An unknown type aborts onCreate after fragments for the earlier types have
                    // already been added to the adapter.
                    throw new IllegalStateException("No such list type " + listType);
            }
         }
        // Only show the tab heading when there is more than one list.
        if (pagerAdapter.getFragments().size() > 1) {
            tabGroup = (StravaTabGroup) findViewById(R.id.athlete_list_container_heading);
            tabGroup.setVisibility(View.VISIBLE);
            for (String tabName : tabNames) {
                tabGroup.addTab(tabName);
            }
            tabGroup.setOnCheckedChangeListener(new AthleteListTabListener(this));
            // Jumps without a scroll animation so the activity opens directly on the preselected
            // page.
            pager.setCurrentItem(tabIndexToSelect, false);
        } else {
            // Call setCurrentItem even if there's only one fragment.
            pager.setCurrentItem(0, false);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume rather than kept from onCreate; onInviteViaEmail requires it to
        // be non-null.
        loggedInAthlete = getStravaApp().getGateway().getAthlete(getStravaApp().getUser(), null, false);
        // Replays tab tracking for the page that is current, so each return to the activity counts
        // as a view of that tab.
        onTabSelected(pager.getCurrentItem());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.athlete_list_action_search_menu_item_id:
                // Expanding the action view shows the search field that createSearchItem installed
                // on this item.
                menuItem.expandActionView();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

	public void onInviteViaEmail(View unused) {
    	Preconditions.checkNotNull(loggedInAthlete,  "onInviteViaEmail with null athlete!");
    	startActivity(Intent.createChooser(ActivityUtils.createEmailAthleteIntent(getResources(), loggedInAthlete), getString(R.string.athlete_search_button_email)));
    }

    private MenuItem createSearchItem(final Menu menu) {
    	// Reads the current page's list type, so it depends on the adapter filled in onCreate;
    	// type 5 is the Facebook search list and gets its own hint.
    	boolean isFacebookVisible = getFragmentAt(pager.getCurrentItem()).getListType() == 5;
        final int hint;
    	if (isFacebookVisible) {
            hint = R.string.athlete_list_facebook_search_hint;
        } else {
            hint = R.string.athlete_list_search_hint;
        }
        // Uses the hint string as the item title; the same item id is matched in
        // onOptionsItemSelected.
        MenuItem item = menu.add(Menu.NONE, R.id.athlete_list_action_search_menu_item_id, 1, hint);
        item.setIcon(R.drawable.actionbar_search)
                .setActionView(R.layout.search_edit_text)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (ViewGroup) item.getActionView();
        searchEditText = (EditText) searchView.findViewById(R.id.search_edit_text_field);
        searchEditText.setHint(hint);
        // The inline spinner inside the search layout starts hidden each time the item is built.
        searchView.findViewById(R.id.search_edit_text_progress).setVisibility(View.GONE);
        searchCloseButton = searchView.findViewById(R.id.search_edit_text_close);
        searchCloseButton.setOnClickListener(new SearchClearClickListener(this));
        item.setOnActionExpandListener(new SearchActionExpandListener(this));
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));

		return item;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs each time the menu is created, so the search item and the saved references to its
        // views are replaced on every rebuild.
        searchMenuItem = createSearchItem(menu);
        AthleteListFragment fragment = getFragmentAt(pager.getCurrentItem());
        // Search is offered only on the lists that take a query.
        if (fragment.isSortable()) {
            searchMenuItem.setVisible(true);
            // Don't auto-expand the search view on Facebook search.
            if (fragment.getListType() != 5) {
                searchMenuItem.expandActionView();
            }
        } else {
            // hide the search icon
            searchMenuItem.setVisible(false);
        }
        // Reapplies the remembered spinner state to the rebuilt menu.
        if (progressVisible) {
            showProgress();
        } else {
            hideProgress();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Overridden so that we can collapse the search menu.
     */
    @Override
    public void onBackPressed() {
        // searchMenuItem is null until the options menu has been created, so back then falls
        // through to the default.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        } else {
            super.onBackPressed();
        }
    }

    public void showProgress() {
        progressVisible = true;
        setSupportProgressBarIndeterminateVisibility(true);
    }

    public void hideProgress() {
        progressVisible = false;
        setSupportProgressBarIndeterminateVisibility(false);
    }
    
    AthleteListFragment getFragmentAt(final int index) {
        // The cast holds because onCreate adds only AthleteListFragment instances to the adapter.
        return (AthleteListFragment)pagerAdapter.getItem(index);
    }

    /**
     * Track the view of a tab.
     * @param tabIndex The index of the tab.
     */
    final void onTabSelected(final int tabIndex) {
        // A page index with no entry is only logged, so tracking never throws here.
        Integer listType = tabIndexToListType.get(tabIndex);
        if (listType == null) {
            AppLog.warn("AthleteListActivity", "tabIndex was " + tabIndex + ", but that doesn't have a matching in mTabIndexToListType");
        } else {
            // Only the related list (type 1) sends a tracking event; every other type, including
            // the live list, does nothing.
            switch (listType) {
                case 0:
                    break;
                case 1:
                    trackEvent(TrackingEvent.ALSO_ON_ACTIVITY);
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    break;
                case 5:
                    break;
                default:
                    break;
            }
        }
    }

	protected void cancelDelayedHide() {
		// Drops any pending post of delayedHideRunnable; holding lock serialises this with other
		// code synchronised on the same object.
		synchronized(lock) {
			handler.removeCallbacks(delayedHideRunnable);
		}
	}
}
