/*
 * Shows a list of activities in date sections, read from the app's content provider through a
 * CursorLoader, in one of three modes: ALL, ONE or CLUB. The mode, the athlete id and the selected
 * club id decide the feed id, the loader URI and the preference key that stores the last refresh
 * time. Gateway requests report back through four DetachableResultReceivers. Their targets are set
 * in onResume and cleared in onPause. Each loaded cursor goes to onFeedLoaded, which shows either
 * an empty state or the sectioned list. A long press on a row opens a context menu for opening,
 * photos, comments, sharing, deleting or giving kudos.
 */
package com.garrovik.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.foound.widget.AmazingListView;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.garrovik.ActivityActivity;
import com.garrovik.ActivityListItemViews;
import com.garrovik.AttrIds;
import com.garrovik.CommentsActivity;
import com.garrovik.FacebookPermissionsStubActivity;
import com.garrovik.FeedListAdapter;
import com.garrovik.Refreshable;
import com.garrovik.StravaBaseFragment;
import com.garrovik.analytics.AnalyticsManager;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.Athlete;
import com.garrovik.data.IRepository;
import com.garrovik.data.IdName;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.ResultListener;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.AppLog;
import com.garrovik.util.ClockProvider;
import com.garrovik.util.DateFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This fragment is used to display a list of activities for either the feed of the logged in user,
 * a feed of a logged in user's club, or activities of another athlete.
 */
public class ActivitiesListFragment extends StravaBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, AdapterView.OnItemClickListener, Refreshable {

    private static final String  TAG = "ActivitiesListFragment";

    /**
     * 15 * 60 * 1000 = 900000 ms. refreshIfStale starts a background refresh only when more time
     * than this has passed since the stored last refresh time.
     */
    private final static int  REFRESH_INTERVAL       = 15*60*1000;  //15mins

    /**
     * These menu item ids are matched in onContextItemSelected. The order on screen is set by the
     * running counter in onCreateContextMenu, not by these values.
     */
    private final static int CONTEXT_MENU_OPEN               = 1001;
    private final static int CONTEXT_MENU_DELETE             = 1002;
    private final static int CONTEXT_MENU_SHARE_FACEBOOK     = 1006;
    private final static int CONTEXT_MENU_SHARE_EXTERNAL     = 1007;
    private final static int CONTEXT_MENU_KUDO               = 1005;
    private final static int CONTEXT_MENU_SOCIAL             = 1004;
    private final static int CONTEXT_MENU_PHOTOS             = 1008;

    /**
     * All four receivers are built in onCreateView on one shared Handler. They get their targets
     * only between onResume and onPause.
     */
    private DetachableResultReceiver        feedReceiver;
    private DetachableResultReceiver        kudoReceiver;
    private DetachableResultReceiver        athleteReceiver;
    private DetachableResultReceiver        activityReceiver;
    private ActivitiesLoadCallback          feedCallback;
    private AthleteLoadCallback             athleteCallback;
    private DialogResultHandler             kudoCallback;
    /**
     * This listener is the target of activityReceiver, which receives the result of
     * postActivityToFacebookOpenGraph in shareToFacebook.
     */
    private final ResultListener feedListener = new FacebookShareCallback(this);

    SharedPreferences prefs;

    /**
     * The id and mode go into the arguments Bundle. onCreateView reads them back, so a recreated
     * fragment keeps them.
     */
    public static ActivitiesListFragment newInstance(int athleteId, ListMode listMode) {

        ActivitiesListFragment fragment = new ActivitiesListFragment();

        Bundle args = new Bundle();
        args.putInt("athlete_id", athleteId);
        args.putSerializable("mode", listMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onInflate indexes this array by ListMode.ordinal(), so its entries must line up with the
     * enum constants by position.
     */
    public String[] modeNames = {"all", "one", "club", "unsynced"};    // MUST BE SAME ORDER AS Mode
	/**
	 * This default holds only until onInflate matches an XML attribute or onCreateView reads the
	 * arguments.
	 */
	private ListMode mode = ListMode.ALL;
    private AmazingListView listView;
    private int athleteId;
    private int selectedClubId;
    /**
     * -1 means no Facebook post is pending. shareToFacebook acts only on values above 0 and sets
     * the field back to -1 after it posts or reports an error. The value is saved and restored
     * with the instance state.
     */
    int selectedActivityId = -1;
    /**
     * Reset to false in onCreateView. selectClub sets it to true the first time it resolves a club
     * from the list, and after that it skips selecting the same id again.
     */
    private boolean clubLoaded;
    private View clubPanel;
    /**
     * While true, onFeedLoaded does not show the empty states and refreshFeed sends no request.
     * onPause sets it back to false.
     */
    boolean refreshing = false;
    View loadingPanel;
    Athlete athlete;
    FeedListAdapter adapter;
    ListLoadListener host;
    private FilteredShareActionProvider shareProvider;
    /**
     * Null until setClubs is called. While it is null or empty, selectClub only records the id it
     * is given.
     */
    IdName[] clubs;

    /** {@inheritDoc} */
    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        // The first attribute of the styled set is read as text and compared with modeNames. If
        // nothing matches, mode stays as it was.
        TypedArray a = activity.obtainStyledAttributes(attrs, AttrIds.FragmentArguments);
        CharSequence refreshMode = a.getText(0);
        for (ListMode mode : ListMode.values()) {
            if (modeNames[mode.ordinal()].equals(refreshMode)) {
                this.mode = mode;
                break;
            }
        }
        // The TypedArray has to be recycled once it has been read.
        a.recycle();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // host is assigned only when the activity implements ListLoadListener. Otherwise it stays
        // null.
        if (activity instanceof ListLoadListener) {
            this.host = (ListLoadListener)activity;
        }

        // prefs is set here, so refreshIfStale and refresh can only run after the fragment is
        // attached.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.host = null;
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both ids are read back in onCreateView when the fragment is recreated.
        outState.putInt("selected_club_id", selectedClubId);
        outState.putInt("selected_activity_id", selectedActivityId);
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        Bundle args = getArguments();
    	// With arguments present, these values replace whatever mode onInflate chose.
    	if(args != null) {
    		athleteId = args.getInt("athlete_id");
        	mode = (ListMode) args.getSerializable("mode");
    	}

        // Clearing this flag lets the next selectClub, once clubs exist, apply the club again even
        // if the id has not changed.
        this.clubLoaded = false;

        // At this point clubs is normally still empty, so selectClub only stores -1 or the saved
        // id. setClubs resolves it later.
        if (savedInstanceState == null) {
            selectClub(-1);
        } else {
            selectClub(savedInstanceState.getInt("selected_club_id", -1));
            this.selectedActivityId = savedInstanceState.getInt("selected_activity_id", -1);
        }

        View view = inflater.inflate(R.layout.activities_list_fragment, null);

        listView = (AmazingListView) view.findViewById(android.R.id.list);
        loadingPanel = view.findViewById(R.id.activity_list_loading_panel);

        // Registering the list is what makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(this);

        // Setup pinned header view
        View headerView = inflater.inflate(R.layout.feed_list_header, listView, false);
        listView.setPinnedHeaderView(headerView);
        
        // Must run after listView is assigned, because the adapter is built from the list's
        // context and attached to the list.
        setupAdapter();

    	// One Handler is shared by the four receivers created below.
    	Handler handler = new Handler();
        feedReceiver     = new DetachableResultReceiver(handler);
        kudoReceiver     = new DetachableResultReceiver(handler);
        athleteReceiver  = new DetachableResultReceiver(handler);
        activityReceiver = new DetachableResultReceiver(handler);
	    feedCallback = new ActivitiesLoadCallback(this);
        kudoCallback = new DialogResultHandler(this);
        athleteCallback = new AthleteLoadCallback(this);
        shareProvider = new FilteredShareActionProvider(listView.getContext());

        // clubPanel is assigned only in CLUB mode. selectClub writes the club name into it once
        // clubs are set, so that path depends on CLUB mode.
        if (mode == ListMode.CLUB) {
            this.clubPanel = view.findViewById(R.id.activity_list_club_panel);
            this.clubPanel.setVisibility(View.VISIBLE);
            // Both the text and the image lead to onClick, which opens the club chooser.
            this.clubPanel.findViewById(R.id.feed_club_panel_text).setOnClickListener(this);
            this.clubPanel.findViewById(R.id.feed_club_panel_image).setOnClickListener(this);
        }

        return view;
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();

        // Connect to callbacks into the UI
        feedReceiver.setTarget(feedCallback);
        kudoReceiver.setTarget(kudoCallback);
        athleteReceiver.setTarget(athleteCallback);
        activityReceiver.setTarget(feedListener);

        // In ONE mode for a different athlete, the athlete is requested first and athleteCallback
        // handles the reply. The user's own ONE list, and the other modes, fall through to the
        // logged-in check instead.
        if (mode == ListMode.ONE && athleteId != getStravaApp().getUser().getAthleteId()) {
            getStravaApp().getGateway().getAthlete(athleteId, athleteReceiver, false);

        } else if (getStravaApp().getUser().isLoggedIn()) {
            refreshIfStale();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();

        // Disconnect from callbacks into the UI
        feedReceiver.clearTarget();
        kudoReceiver.clearTarget();
        athleteReceiver.clearTarget();
        activityReceiver.clearTarget();

        // Clearing the flag here keeps a refresh cut short by the pause from blocking refreshFeed
        // after the next resume.
        this.refreshing = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored. Any result, including the one from the Facebook
        // permission screen, retries the pending share without asking for permission again.
        shareToFacebook(false);
    }

    final void refreshIfStale() {
        // Cached rows are shown straight away through the loader. A network refresh follows only
        // when the data is stale.
        restartFeedLoader();

	    // If we haven't refreshed in a while, refresh in the background.
        long lastRefresh = prefs.getLong(lastRefreshKey(), 0);
        long timeSinceLastRefresh = ClockProvider.getClock().currentTimeMillis() - lastRefresh;
        if (timeSinceLastRefresh > REFRESH_INTERVAL) {
    	    refreshFeed();
        }
    }

    /**
     * Each call replaces the adapter, which drops the old cursor and sections. setListView runs
     * after setAdapter so the adapter is linked to the list that now holds it.
     */
    private void setupAdapter() {
        this.adapter = new FeedListAdapter(listView.getContext(), mode, this);

        adapter.reset();
        listView.setAdapter(this.adapter);
        adapter.setListView(listView);
    }

    public ListMode getMode() {
        return mode;
    }
    
    public void setAthleteId(final int athleteId) {
        // The adapter is rebuilt only when the id changes or no adapter exists yet. The arguments
        // must be non-null, and the id is written there too so onCreateView reads the new value.
        // No feed request is made here.
        if (this.athleteId != athleteId || adapter == null) {
            this.athleteId = athleteId;
            getArguments().putInt("athlete_id", athleteId);
            setupAdapter();
        }
    }

    /**
     * Finds the club given by clubId from the list of clubs and sets it as the selected club.
     * If the clubId is not found in the list the first club will be set as the selected club.
     * @param clubId The id of the club to display
     */
    void selectClub(final int clubId) {
        // Before any clubs are known, the id is only remembered for setClubs to resolve later.
        if (this.clubs == null || this.clubs.length == 0) {
            this.selectedClubId = clubId;
            return;
        }

        if (this.clubLoaded && clubId == this.selectedClubId) return;

        this.clubLoaded = true;
        // -1 selects the first club, and an id that is not in the list also falls back to the
        // first. For example, with clubs 5 and 9 and clubId 7, club 5 is selected.
        IdName club = ((clubId == -1)
                ? this.clubs[0]
                : findClubById(this.clubs, clubId));

        if (club == null) {
            club = this.clubs[0];
        }
        this.selectedClubId = club.getId();
        // The choice is stored on the user object, and setClubs reads it back when nothing is
        // selected yet.
        getStravaApp().getUser().setMostRecentlySelectedClubId(this.selectedClubId);
        ((TextView) this.clubPanel.findViewById(R.id.feed_club_panel_text)).setText(club.getName());
        // The list is rebuilt and requested again for the new club.
        reloadFeed();
    }

    /**
     * Sets a list of club objects from which one must be set as selected.
     * @param clubs an array of IdName objects
     */
    public void setClubs(final IdName[] clubs) {
        this.clubs = clubs;
        if (clubs == null || clubs.length == 0) {
            return;
        }
        // With no club selected, the club stored on the user is preferred, or the first club if
        // none is stored. Otherwise the current id is resolved again, and it falls back to the
        // first club if that id is no longer in the list.
        if (this.selectedClubId == -1) {
            Integer id = getStravaApp().getUser().getMostRecentlySelectedClubId();
            if (id == null) {
                selectClub(-1);
            } else {
                selectClub(id);
            }
        } else {
            selectClub(this.selectedClubId);
        }
    }

    private void reloadFeed() {
        setupAdapter();
        // The club id is passed as the feed id here, and the adapter has just been emptied by
        // setupAdapter.
        getStravaApp().getGateway().getActivityFeed(this.selectedClubId, this.mode, false, this.athlete, this.feedReceiver);
    }

    /**
     * Returns null when clubs is null or no club has the id. The caller then uses the first club.
     */
    private static IdName findClubById(IdName[] clubs, int id) {
        IdName ret = null;
        if (clubs != null) {
            for (IdName c : clubs) {
                if (id == c.getId()) {
                    ret = c;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * The empty layout and the list are never shown together. The layout is returned so callers
     * can fill it in. getView() must be non-null when this runs.
     */
    private View showEmptyState(boolean state) {
        View emptyLayout = this.getView().findViewById(R.id.activity_list_empty);
        if (state) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        return emptyLayout;
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long itemId) {
        // Rows without an ActivityListItemViews tag are ignored. adapterView is not read, which is
        // why onContextItemSelected can pass null.
        if (view.getTag() == null) return;

        final com.garrovik.data.Activity a = ((ActivityListItemViews) view.getTag()).activity;
        AppLog.verbose(TAG, "onListItemClick for position: " + index);

    	// check if the user is logged out before trying to display the ActivityActivity
    	if(getStravaApp().getUser().isLoggedIn()) {
            Intent intent = new Intent(getActivity(), ActivityActivity.class);
            intent.putExtra("rideId",a.getActivityId());
            intent.putExtra("RIDE_EXPECTED_NUMBER_OF_ACHIEVEMENTS",a.getAchievementCount());
            intent.putExtra("rideType", a.getType());
            // The result of this request comes back through onActivityResult, which calls
            // shareToFacebook(false).
            startActivityForResult(intent, 2002);
    	} else {
    		AppLog.verbose(TAG, "onListItemClick() for logged out user");
    	}
    }
    
    
    /** {@inheritDoc} */
    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
    	String base = getStravaApp().getContentUriBase();

        // if feedId > 0 then create a path based on the id
    	if (getFeedId() > 0) {
            if (mode == ListMode.ALL) {
                base += "/feed/all/";
            } else if (mode == ListMode.ONE) {
                base += "/feed/one/";
            } else if (mode == ListMode.CLUB) {
                base += "/feed/club/";
            }
            // This is true whenever one of the mode branches above added a path, so the id is
            // appended in every one of those cases.
            if (!base.equals(getStravaApp().getContentUriBase())) {
    		  base += getFeedId();
    		}
    	} else {
            if (mode == ListMode.ALL) {
                base += "/feed/dummy";
            }
        }

    	// Any case that left the base untouched, such as ONE or CLUB with an id of 0 or less, is
    	// pointed at the dummy feed path.
    	if (base.equals(getStravaApp().getContentUriBase())) base += "/feed/dummy";

        final Uri uri = Uri.parse(base);
		return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    /** {@inheritDoc} */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        onFeedLoaded(loader, cursor);
    }

    public void onFeedLoaded(Loader<Cursor> loader, Cursor cursor) {
        // The view tree is disabled while the adapter and sections change, and the finally block
        // enables it again even if something throws.
        ViewGroup vg = (ViewGroup)this.getView();
        try {

            // Lock the entire view
            ActivityUtils.setEnabledRecursive(vg, false);

            adapter.setCursor(cursor);

            // For the ALL feed, the repository's empty check takes precedence over the cursor, but
            // only when no refresh is running.
            if (!refreshing && mode == ListMode.ALL && getStravaApp().getRepository().isAllFeedEmpty(athleteId)) {
                final View emptyLayout = showEmptyState(true);
                final AthleteSearchClickListener listener = new AthleteSearchClickListener(this);
                ActivityUtils.showFeedEmptyState(emptyLayout, getResources(),
                                            R.string.feed_empty_all_title,
                                            R.string.feed_empty_all_body,
                                            R.drawable.feed_empty_all,
                                            R.string.feed_empty_search_cta, listener);
            } else if (cursor != null && cursor.getCount() > 0) {
                // we're good, load the cursor and refresh the list
                // request a layout pass, so that the listview can get its actual sizes
                // and correctly size the list header
                if (cursor.getCount() >= 30) {
                    this.adapter.enableLoadMore();
                }
                buildSections(cursor);
                listView.requestLayout();

                showEmptyState(false);
            } else if (!refreshing && mode == ListMode.ONE) {
                // We got no results. Assume an empty state if not refreshing
                final View emptyLayout = showEmptyState(true);
                if (athleteId == getStravaApp().getUser().getAthleteId()) {
                    final RecordClickListener listener = new RecordClickListener(this);
                    ActivityUtils.showFeedEmptyState(emptyLayout, getResources(),
                                              R.string.feed_empty_one_title,
                                              R.string.feed_empty_one_body,
                                              R.drawable.feed_empty_one,
                                              R.string.feed_empty_record_cta,
                                              listener);
                } else {
                    ActivityUtils.showFeedEmptyState(emptyLayout, getResources(),
                                              R.string.feed_empty_one_title,
                                              R.string.feed_empty_one_body_other,
                                              R.drawable.feed_empty_one);
                }
            } else {
                showEmptyState(false);
                adapter.reset();
            }
        } finally {
	        // Unlock the entire view
	        ActivityUtils.setEnabledRecursive(vg, true);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onLoaderReset(Loader loader) {
        // No cursor to give up
        adapter.setCursor(null);
    }

    /**
     * Get the latest feed.
     */
    @Override
    public void refresh() {
    	// This uses the same stored timestamp as refreshIfStale. A second call within 1000 ms of
    	// the stored time does nothing.
    	long lastRefresh = prefs.getLong(lastRefreshKey(), 0);
    	long timeSinceLastRefresh = System.currentTimeMillis() - lastRefresh;
    	// restrict multiple clicks to get data to 1/sec
    	if (timeSinceLastRefresh > 1000) {
            loadingPanel.setVisibility(View.VISIBLE);
    		// This call passes true as the third argument, where refreshFeed passes false.
    		getStravaApp().getGateway().getActivityFeed(getFeedId(), mode, true, athlete, feedReceiver);
    	}
    }
    
    public boolean isRefreshing() {
    	return refreshing;
	}
    
    public void refreshFeed() {
        // Nothing is requested while a refresh is running, or in CLUB mode before a club has been
        // chosen.
        if (!isRefreshing() && !isClubModeWithoutClub()) {
            // Wipe the adapter data and reflect that as a refresh in the interface
        	adapter.reset();
    		getStravaApp().getGateway().getActivityFeed(getFeedId(), mode, false, athlete, feedReceiver);
        }
    }

    private boolean isClubModeWithoutClub() {
        // A selected club id of -1 means no club has been resolved yet.
        return this.mode == ListMode.CLUB && this.selectedClubId == -1;
    }

    public void setScrollListener(AbsListView.OnScrollListener scrollListener) {
        listView.setOnScrollListener(scrollListener);
    }
    
    public void restartFeedLoader() {
        if (!isClubModeWithoutClub()) {
            // restartLoader replaces loader 0 and calls onCreateLoader again, so the URI picks up
            // the current mode and ids.
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu is cleared first so only the items added below appear.
        menu.clear();

        menu.setHeaderTitle(R.string.menu_feed_ctx_title);

        AdapterView.AdapterContextMenuInfo cmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        ActivityListItemViews holder = (ActivityListItemViews) cmi.targetView.getTag();
        com.garrovik.data.Activity a = holder.activity;
        
        int i = 0;
        menu.add(0, CONTEXT_MENU_OPEN, i++, R.string.menu_feed_ctx_open);
        // Each item takes the next value of i as its order, so items appear in the order they are
        // added. Photos appear only when the activity has at least one photo.
        if (a.getPhotoCount() > 0) menu.add(0, CONTEXT_MENU_PHOTOS, i++, R.string.menu_feed_ctx_photo);
        menu.add(0, CONTEXT_MENU_SOCIAL, i++, R.string.menu_feed_ctx_social);
        // Sharing is offered only for activities that are not private and that canShareActivity
        // allows for the current user. The Facebook item also needs the Facebook package to be
        // installed.
        if (!a.isPrivate() && com.garrovik.data.Activity.canShareActivity(a, getStravaApp().getUser().getAthleteId())) {
        	if (getStravaApp().isPackageInstalled(this.getString(R.string.facebook_package_name))) {
        		menu.add(0, CONTEXT_MENU_SHARE_FACEBOOK, i++, R.string.menu_share_facebook);
        	}
        	menu.add(0, CONTEXT_MENU_SHARE_EXTERNAL, i++, R.string.menu_feed_ctx_share);
        }

        // The user's own activities, and those with athlete id -1, can be deleted. Other
        // activities get a kudo item unless already kudoed, so the menu never has both.
        if (a.getAthleteId() == getStravaApp().getUser().getAthleteId() || a.getAthleteId() == -1) {
            menu.add(0, CONTEXT_MENU_DELETE, i++, R.string.menu_feed_ctx_delete);
        } else if (!a.hasKudoed()) {
            menu.add(0, CONTEXT_MENU_KUDO, i++, R.string.menu_feed_ctx_kudo);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        AdapterView.AdapterContextMenuInfo cmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ActivityListItemViews holder = (ActivityListItemViews) cmi.targetView.getTag();
        com.garrovik.data.Activity a = holder.activity;

        // Fragments are offered a context item in turn until one returns true. Returning false
        // here lets the fragment whose list mode matches the row handle it.
        if ((mode != holder.listMode)) {
            return false;
        }

        if (item.getItemId() == CONTEXT_MENU_OPEN) {
            AppLog.verbose(TAG, "Open activity submenu clicked at position: " + cmi.position);
            // Opening from the menu reuses the row click path with the row's own view.
            onItemClick(null, cmi.targetView, cmi.position, 0);

        } else if (mode == holder.listMode && item.getItemId() == CONTEXT_MENU_DELETE) {
            AppLog.verbose(TAG, "Delete activity submenu clicked at position: " + cmi.position + ", rideId: " + a.getActivityId());
            // The activity is fetched again through the gateway and handed to the delete task,
            // which is kept in pendingTask before it runs.
            com.garrovik.data.Activity activity = getStravaApp().getGateway().getActivity(a.getActivityId());
            pendingTask = new DeleteFeedActivityTask(ActivitiesListFragment.this, activity);
            pendingTask.execute();

        } else if (item.getItemId() == CONTEXT_MENU_SOCIAL) {
            Intent intent = new Intent(this.getActivity(), CommentsActivity.class);
            intent.putExtra("rideId", a.getActivityId());
            intent.putExtra("athleteId", a.getAthleteId());
            intent.putExtra("com.garrovik.activity.kudoCount", a.getKudosCount());
            startActivity(intent);

        } else if (item.getItemId() == CONTEXT_MENU_KUDO) {
            // The kudo result goes to a callback for this one activity. onResume sets the target
            // back to kudoCallback later.
            kudoReceiver.setTarget(new KudoRequestCallback(ActivitiesListFragment.this, a));
            getStravaApp().getGateway().putKudo(a.getActivityId(), kudoReceiver);
            restartFeedLoader();

        } else if (item.getItemId() == CONTEXT_MENU_SHARE_EXTERNAL) {
            final String title = getResources().getString(R.string.activity_share_via);
            AnalyticsManager.trackEventWithProperties(TrackingEvent.SHARE_ACTIVITY, 
                    ImmutableMap.of(PropertyKey.SOURCE, "feed")); 
            final Intent shareIntent = ActivityUtils.createShareActivityIntent(getResources(),
                    a.getActivityId(), a.getActivityType(), a.getDistance());     
            // The first filtered intent becomes the chooser's base and the rest are added as
            // initial intents. For example, with three filtered intents, one is the base and two
            // are extras. With none, a plain chooser is built over the unfiltered intent.
            // remove(0) needs the returned list to be mutable.
            final List<Intent> filteredIntents = this.shareProvider.getFilteredShareIntents(shareIntent);
            if (filteredIntents.size() > 0) {
                Intent choosedIntent = filteredIntents.remove(0);
                Intent chooserIntent = Intent.createChooser(choosedIntent, title);
                if (filteredIntents.size() > 0) {
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, filteredIntents.toArray(
                            new Parcelable[0]));
                }
                this.getActivity().startActivity(chooserIntent);
            } else {
                this.getActivity().startActivity(Intent.createChooser(shareIntent, title));
            }

        } else if (item.getItemId() == CONTEXT_MENU_SHARE_FACEBOOK) {
            // The dialog's positive choice is handled by ConfirmDeleteListener for this activity,
            // and cancelling is handled by DialogCancelListener.
            AlertDialog dialog = ActivityUtils.createFacebookShareDialog(this.getActivity(), a.getName(),
                    new ConfirmDeleteListener(this, a));
            dialog.setOnCancelListener(new DialogCancelListener(this));
            dialog.show();

        } else if (item.getItemId() == CONTEXT_MENU_PHOTOS) {
            PhotosDialogFragment photos = PhotosDialogFragment.newInstance(a.getActivityId(), "feed");
            // getSupportFragmentManager requires the host activity to be a support
            // FragmentActivity.
            photos.show(this.getActivity().getSupportFragmentManager(), "dialog");
        } else {
            return false;
        }

        return true;
    }

    /**
     * ALL and ONE both use the athlete id and CLUB uses the selected club id. Any other mode
     * throws.
     */
    private int getFeedId() {
        int id;
        switch (mode) {
            case ALL:
                id = athleteId;
                break;
            case ONE:
                id = athleteId;
                break;
            case CLUB:
                id = selectedClubId;
                break;
            default:
                throw new IllegalStateException("Unrecognized Mode " + mode);
        }
        return id;
    }

    /**
     * Each pass reads the time of the current row. sectionTitle then sets previousSectionStart and
     * twoSectionsAgoStart to the window holding that time, and the repository counts the rows in
     * that window. The section covers rows lastItemPos up to lastItemPos + count, and the cursor
     * then jumps past them. For example, with 5 rows, 2 from today and 3 from yesterday, the
     * sections cover rows 0 to 2 and 2 to 5, and the loop stops when 5 reaches the count. The
     * jumps only land on window starts if the rows run newest first and the counts match the
     * cursor.
     */
    public void buildSections(Cursor cursor) {
        List<FeedSection> sections = Lists.newArrayList();
        IRepository repository = getStravaApp().getRepository();

        Calendar oldest = Calendar.getInstance();
        oldest.setTimeInMillis(repository.getOldestTimestamp(getFeedId(), mode));
        Calendar sectionStart = Calendar.getInstance(); // today
        Calendar activityTime = Calendar.getInstance();
        Calendar previousSectionStart = Calendar.getInstance();
        Calendar twoSectionsAgoStart = Calendar.getInstance();
        int timestampIdx = cursor.getColumnIndex("start_timestamp");
        cursor.moveToFirst();
        int lastItemPos = 0;
        int sectionGrpSize = 0;
        int sectionIndex = 0;
        do {
            activityTime.setTimeInMillis(
                cursor.getLong(timestampIdx));
            String title = sectionTitle(
                sectionStart, activityTime, twoSectionsAgoStart, previousSectionStart, oldest);

            sectionGrpSize = repository.getActivityCountWithinCalendarRange(getFeedId(), mode,
                twoSectionsAgoStart, previousSectionStart);
            // A zero count stops the loop. The sections found so far are kept.
            if (sectionGrpSize == 0) {
                break;
            } else {
                sections.add(new FeedSection(title, sectionGrpSize, sectionIndex, lastItemPos, lastItemPos + sectionGrpSize));
                if (lastItemPos + sectionGrpSize >= cursor.getCount()) {
                    break;
                } else {
                    lastItemPos = cursor.getPosition() + sectionGrpSize;
                    cursor.moveToPosition(lastItemPos);
                    sectionIndex += 1;
                }
            }
        } while(true);
        adapter.setSections(sections.toArray(new FeedSection[sections.size()]));
    }

    /**
     * previousSectionStart and twoSectionsAgoStart are outputs, left at the lower and upper bounds
     * of the matching window for buildSections to count. The walk starts at midnight at the start
     * of tomorrow and steps back one day at a time in ALL mode. Other modes step back one week for
     * the first five windows (counts 0 to 4) and one month after that. The loop stops once a lower
     * bound is no longer after the oldest timestamp. If no window matches, the title is empty.
     */
    private String sectionTitle(Calendar nowCal,
                             Calendar activityTimeCal,
                             Calendar twoSectionsAgoStart,
                             Calendar previousSectionStart,
                             Calendar oldest) {
        int sectionCount = 0;
        previousSectionStart.setTimeInMillis(nowCal.getTimeInMillis());
        previousSectionStart.add(Calendar.DAY_OF_YEAR, 1);
        previousSectionStart.set(Calendar.HOUR_OF_DAY, 0);
        previousSectionStart.set(Calendar.MINUTE, 0);
        previousSectionStart.set(Calendar.SECOND, 0);

        while (previousSectionStart.after(oldest)) {
            twoSectionsAgoStart.setTimeInMillis(previousSectionStart.getTimeInMillis());
            if (mode == ListMode.ALL) {
                // count down by day
                previousSectionStart.add(Calendar.DAY_OF_YEAR, -1);
            } else {
                // count down by week for the first sections, then by month
                if (sectionCount <= 4) {
                    previousSectionStart.add(Calendar.WEEK_OF_MONTH, -1);
                } else {
                    previousSectionStart.add(Calendar.MONTH, -1);
                }
            }
            // An activity matches when it is at or before the window's upper bound and strictly
            // after its lower bound. For example, with now on Wednesday afternoon, an ALL activity
            // on Tuesday evening falls in window 1 and gets the "yesterday" title.
            if ((activityTimeCal.before(twoSectionsAgoStart) || activityTimeCal.equals(twoSectionsAgoStart))
                    && activityTimeCal.after(previousSectionStart)) {
                String title = "";
                // fill in title
                if (mode == ListMode.ALL) {
                    if (sectionCount == 0) {
                        title = getResources().getString(R.string.feed_list_today);
                    } else if (sectionCount == 1) {
                        title = getResources().getString(R.string.feed_list_yesterday);
                    } else {
                        // Calendar numbers days from Sunday as 1, so 1 is subtracted to index the
                        // day_of_week array. The date shown is the window's start day.
                        title = getResources().getStringArray(R.array.day_of_week)[previousSectionStart.get(Calendar.DAY_OF_WEEK) - 1] +
                                " " + StravaPreference.getDateFormat().format(new Date(previousSectionStart.getTimeInMillis()));
                    }
                } else {
                    if (sectionCount <=4) {
                        Calendar workingCal = (Calendar) previousSectionStart;
                        title += DateFormatter.formatWeek(getResources(), workingCal.getTimeInMillis());
                    } else {
                        title = DateFormatter.formatMonth(getResources(), nowCal, previousSectionStart);
                    }
                }

                return title;
            }
            sectionCount += 1;
        }
        return "";
    }

	final String lastRefreshKey() {
		String key;
		// ONE and CLUB keys include the id, so each athlete and each club keeps its own refresh
		// time. For example, club 9 uses "pref.activities.lastrefresh.club[9]".
		switch(mode) {
		case ALL:
			key = "pref.activities.lastrefresh.all";
			break;
		case ONE:
			key = String.format("pref.activities.lastrefresh.single[%d]", athleteId);
			break;
		case CLUB:
			key = String.format("pref.activities.lastrefresh.club[%d]", selectedClubId);
			break;
		default:
			throw new IllegalStateException("Invalid Mode: " + mode);
		}
		return key;
	}

    /**
     * Shows the list to choose a club in a dialog.
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // Nothing opens while clubs is null. The chosen name is handled by ActivityChoiceListener.
        if (this.clubs != null) {
            String[] items = new String[clubs.length];
            for (int i = 0; i < clubs.length; i++) {
                items[i] = clubs[i].getName();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.feed_choose_club)
                   .setItems(items, new ActivityChoiceListener(ActivitiesListFragment.this));
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public void shareToFacebook(boolean isFacebookConfigNeeded) {
    	// Without publish permission and with isFacebookConfigNeeded true, the permission screen
    	// is opened. Its result comes back through onActivityResult as shareToFacebook(false). If
    	// the permission is still missing then, a toast is shown and the pending id is cleared.
    	// With permission, the post's result goes to activityReceiver.
    	if (selectedActivityId > 0) {
    		if (!getStravaApp().getUser().hasPublishFacebookPermissions()) {
    		    if (isFacebookConfigNeeded) {
    		        Intent intent = new Intent(getActivity(), FacebookPermissionsStubActivity.class);
    		        getActivity().startActivityFromFragment(this, intent, ActivityActivity.REQUEST_CODE_REPOST_FACEBOOK);
    		    } else {
    		        Toast.makeText(getActivity(), this.getString(R.string.activity_share_dialog_facebook_account_error), Toast.LENGTH_SHORT).show();
                    selectedActivityId = -1;
    		    }
            } else {
                getStravaApp().getGateway().postActivityToFacebookOpenGraph(selectedActivityId, activityReceiver);
                selectedActivityId = -1;
            }
    	}
    }

    /**
     * These modes determine whether the feed shows the stream from all athletes,
     * the feed from a specific athlete, or the feed of a club.
     */
    public enum ListMode {
        /**
         * The position of each constant must match the entry at the same index in modeNames.
         */
        ALL, ONE, CLUB
    }
}
