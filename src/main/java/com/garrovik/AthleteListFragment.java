/*
 * Shows athletes for one list type, chosen by an int argument stored by one of three factory
 * methods. onCreateView reads the arguments, checks those that type needs and picks a matching
 * loader or provider as controller, which the base list fragment gets through getListController.
 * onResume adds, only for the live-athletes type, either an active-friends toggle or an upsell
 * panel depending on the user's premium status, inflating each from its ViewStub the first time.
 * updateEmptyState swaps the list for an empty-state view whose message comes from the controller.
 */
package com.garrovik;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.foound.widget.AmazingListView;
import com.google.common.base.Preconditions;
import com.garrovik.data.Athlete;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.ui.DialogPanel;

/**
 * Displays one of the athlete list types.
 */
public class AthleteListFragment extends StravaListFragment {
    /**
     * Stays -1 until onCreateView reads the arguments; the kudos and related types reject values
     * below 1.
     */
    private int rideId = -1;
    private Athlete athlete;
    private AthleteListAdapter controller;
    private int listType = -1;
    
    /**
     * Created once per fragment and reattached to the checkbox on each resume.
     */
    private View.OnClickListener activeFriendsClickListener  = new ActiveFriendsToggleListener(this);

    /**
     * For the following and followers lists; the athlete is stored under the same key the activity
     * uses for its intent extra.
     */
    public static AthleteListFragment newInstanceForAthlete(final int listType, final Athlete athlete) {
        AthleteListFragment f = new AthleteListFragment();
        Bundle args = new Bundle();
        args.putSerializable("athlete", athlete);
        args.putInt("athlete_list_type_extra", listType);
        f.setArguments(args);

        return f;
    }

    /**
     * For the kudos and related lists; rideType is only required by the related list.
     */
    public static AthleteListFragment newInstanceForRide(int rideId, int listType, String rideType) {
        AthleteListFragment f = new AthleteListFragment();

        Bundle args = new Bundle();
        args.putInt("rideId", rideId);
        args.putString("rideType", rideType);
        args.putInt("athlete_list_type_extra", listType);
        f.setArguments(args);

        return f;
    }

    /**
     * For list types that need neither a ride nor an athlete, so the type is the only argument.
     */
    public static AthleteListFragment newInstance(final int listType) {
        AthleteListFragment f = new AthleteListFragment();

        Bundle args = new Bundle();
        args.putInt("athlete_list_type_extra", listType);
        f.setArguments(args);

        return f;
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Arguments are read here, so these fields are set again each time the view is recreated.
        rideId = getArguments().getInt("rideId", -1);
        athlete = (Athlete)getArguments().getSerializable("athlete");
        listType = getArguments().getInt("athlete_list_type_extra", -1);

        // Inflated with a null parent, so the layout's root params are not resolved against
        // container.
        rootView = inflater.inflate(R.layout.athlete_list, null);

        switch(listType) {
            case 0: // kudos
                Preconditions.checkState(rideId > 0, "ATHLETE_LIST_TYPE_KUDOS requires activityId be passed as an extra");
                controller = new KudosAthleteListLoader(this);
                break;
            case 1: // related
                String rideType = getArguments().getString("rideType");
                Preconditions.checkState(rideType != null, "ATHLETE_LIST_TYPE_RELATED requires ACTIVITY_TYPE_EXTRA to be passed as an extra");
                Preconditions.checkState(rideId > 0, "ATHLETE_LIST_TYPE_RELATED requires activityId be passed as an extra");
                controller = new RelatedActivitiesList(this, rideType);
                break;
            case 2: // following
                Preconditions.checkState(athlete != null, "ATHLETE_LIST_TYPE_FOLLOWING requires athlete be passed as an extra");
                controller = new FollowingListProvider(this);
                break;
            case 3: // followers
                Preconditions.checkState(athlete != null, "ATHLETE_LIST_TYPE_FOLLOWERS requires athlete to be passed as an extra");
                controller = new FollowersListProvider(this);
                break;
            case 4: // athlete search
                controller = new AthleteSearchListProvider(this);
                break;
            case 5: // facebook search
                controller = new FacebookAthleteListDataProvider(this);
                break;
            case 6: // live athletes
                controller = new LiveAthleteList(this);
                break;
            default:
                // An unknown type throws before any view lookups, so the inflated rootView is
                // never returned.
                throw new IllegalStateException("No such list type " + listType);
        }
        
        dialogPanel = (DialogPanel) rootView.findViewById(R.id.dialog_panel);
        listView = (AmazingListView) rootView.findViewById(R.id.athlete_list);

        setupListView(inflater);

        View headerView = inflater.inflate(R.layout.athlete_list_header, listView, false);
        // The header is handed to the list as its pinned header rather than added as a list row.
        listView.setPinnedHeaderView(headerView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        switch (listType) {
	        case 6: // live athletes
	        	// Checked on every resume, so a change in premium status swaps the two panels the
	        	// next time the page resumes.
	        	if (getStravaApp().getUser().isPremium()) {
	                // The other panel is hidden only if it was already inflated; while it is still
	                // a stub this lookup returns null.
	                if (rootView.findViewById(R.id.athlete_list_container_active_friends_upsell) != null) {
	                	rootView.findViewById(R.id.athlete_list_container_active_friends_upsell).setVisibility(View.GONE);
	                }
	                View activeFriendsLayout = findOrInflateStub(R.id.athlete_list_container_active_friends_stub, R.id.athlete_list_container_active_friends);
	                CheckBox activeFriendsToggleButton = (CheckBox)activeFriendsLayout.findViewById(R.id.athlete_list_container_active_friends_toggle_checkbox);
	                activeFriendsToggleButton.setOnClickListener(activeFriendsClickListener);
	                // The checked state is reloaded from preferences on each resume, replacing
	                // whatever the checkbox showed before.
	                activeFriendsToggleButton.setChecked(getActiveFriendsSetting());
	            } else {
	                if (rootView.findViewById(R.id.athlete_list_container_active_friends) != null) {
	                	rootView.findViewById(R.id.athlete_list_container_active_friends).setVisibility(View.GONE);
	                }
	                View activeFriendsUpsell = findOrInflateStub(R.id.athlete_list_container_active_friends_upsell_stub, R.id.athlete_list_container_active_friends_upsell);
	                Button activeFriendsUpsellButton = (Button)activeFriendsUpsell.findViewById(R.id.athlete_list_container_active_friends_upsell_toggle_button);
	                activeFriendsUpsellButton.setOnClickListener(new ActiveFriendsUpsellListener(this));
	            }
	            break;
	        default:
	            break;
	        }
	}

    /**
     * A ViewStub can only be inflated once; after that the inflated layout is found by its own id.
     */
    public View findOrInflateStub(final int stubId, final int layoutId) {
        // First call: the stub is found and inflated; later calls: the stub has left the
        // hierarchy, so the inflated view is found by layoutId, and null is returned if neither id
        // exists.
        ViewStub stub = (ViewStub)rootView.findViewById(stubId);
        View stubInflated;
        if (stub != null) {
            stubInflated = stub.inflate();
        } else {
            stubInflated = rootView.findViewById(layoutId);
        }
        return stubInflated;
    }
    
    /**
     * Shows or hides the empty-state view in place of the list.
     */
    public void updateEmptyState(final boolean isEmpty) {
    	// Does nothing when the view has not been created yet.
    	if (rootView != null) {
    		View emptyStateView = rootView.findViewById(R.id.athlete_list_no_athletes_found);
    		if (isEmpty) {
    			// The message resource id comes from the controller, so each list type supplies
    			// its own empty text.
    			emptyStateView.setVisibility(View.VISIBLE);
    			((TextView)emptyStateView.findViewById(R.id.athlete_list_no_athletes_found_text)).setText(controller.getEmptyMessageId());
                Button searchButton = (Button)emptyStateView.findViewById(R.id.athlete_list_no_athletes_found_cta_button);
                // Only the logged in athlete's own following list offers a search button.
                if (listType == 2 && athlete.getId().intValue() == getCurrentAthleteId()) {
                    searchButton.setText(R.string.athlete_list_find_athletes_cta);
                    searchButton.setOnClickListener(new SearchClickListener(this));
                    searchButton.setVisibility(View.VISIBLE);
                } else {
                    searchButton.setVisibility(View.GONE);
                }
    			// After each call exactly one of the list and the empty-state view is visible.
    			listView.setVisibility(View.GONE);
    		} else {
    			emptyStateView.setVisibility(View.GONE);
    			listView.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    public int getRideId() {
        return rideId;
    }

    public Athlete getAthlete() {
        return athlete;
    }
    
    /**
     * Id of the currently logged in athlete.
     */
    public int getCurrentAthleteId() {
    	return getStravaApp().getUser().getAthleteId();
    }
    
    public int getListType() {
        return listType;
    }
    
    @Override
    protected StravaListAdapter getListController() {
        return controller;
    }
    
    final void setActiveFriendsChecked(final boolean visible) {
		// Finds the checkbox only once the active-friends layout has been inflated from its stub
		// in onResume.
		CheckBox activeFriendsToggleButton = (CheckBox)rootView.findViewById(R.id.athlete_list_container_active_friends_toggle_checkbox);
		activeFriendsToggleButton.setChecked(visible);
	}
	
    private boolean getActiveFriendsSetting() {
    	SharedPreferences prefs = StravaPreference.getPreferences();
        // Falls back to the preference's own default value when nothing has been stored yet.
        return prefs.getBoolean(StravaPreference.ACTIVITY_STATUS.getKey(), StravaPreference.ACTIVITY_STATUS.getValueAsBoolean());
    }
}
