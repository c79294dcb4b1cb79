package com.garrovik;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.garrovik.data.Athlete;
import com.garrovik.data.Gender;
import com.garrovik.data.Segment;
import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.ResultListener;
import com.garrovik.run.R;
import com.garrovik.ui.DialogPanel;
import com.garrovik.ui.StravaTabGroup;

import java.util.List;

/**
 * Displays segment leaderboards
 */
public class SegmentLeaderboardFragment extends StravaBaseFragment {
	/** Root layout for the fragment */
	private ViewGroup rootLayout;
	/** Container used in two-mode displays */
    ViewSwitcher containerSwitcher;
    /** Used for following tab */
    private StravaTabGroup tabGroup;
    private BaseStravaApplication sessionManager;
	private DetachableResultReceiver resultReceiver;
	/** Overall sub-fragment */
	private SegmentLeaderboardSubFragment overallFragment;
	/** Friends sub-fragment that is lazy-loaded */
	private SegmentLeaderboardSubFragment followingFragment;

	/**
	 * Every sub-fragment added here receives setSegment. The following one is added only once it
	 * exists.
	 */
	private List<SegmentLeaderboardSubFragment> subFragments = com.google.common.collect.Lists.newArrayList();

	private final ResultListener resultListener = new SegmentLeaderboardAthleteCallback(this);

	/**
	 * Creates a new segment leaderboard fragment.
	 *
	 * @param segmentType the segment type - ride of run
	 * @param segmentId the segment id
	 * @param defaultSearchGender default gender to show
	 * @return the fragment that was created
	 */
	public static SegmentLeaderboardFragment newInstance(
            String segmentType, int segmentId, Gender defaultSearchGender) {
		SegmentLeaderboardFragment fragment = new SegmentLeaderboardFragment();

		Bundle arguments = new Bundle();
		arguments.putString("rideType", segmentType);
		arguments.putInt("SEGMENT_ID_KEY", segmentId);
		arguments.putSerializable("DEFAULT_SEARCH_GENDER_KEY", defaultSearchGender);
		fragment.setArguments(arguments);

		return fragment;
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootLayout = (ViewGroup) inflater.inflate(R.layout.segment_leaderboard_fragment, null);
		containerSwitcher = (ViewSwitcher) rootLayout.findViewById(R.id.segment_leaderboard_fragment_container);
		tabGroup = (StravaTabGroup) rootLayout.findViewById(R.id.segment_leaderboard_fragment_overall_following_selector);
        sessionManager = getStravaApp();

		if (overallFragment == null) {
			overallFragment = (SegmentLeaderboardSubFragment) getFragmentManager().findFragmentById(R.id.segment_leaderboard_fragment_overall_layout);
			if (overallFragment == null) {
				Bundle arguments = getArguments();
				overallFragment = SegmentLeaderboardSubFragment.newInstance(
						arguments.getString("rideType"), arguments.getInt("SEGMENT_ID_KEY"), (Gender)arguments.getSerializable("DEFAULT_SEARCH_GENDER_KEY"));
				FragmentTransaction tx = getFragmentManager().beginTransaction();
				// The overall sub-fragment is always created. The following one waits until the athlete is
				// known to have followers.
				tx.add(R.id.segment_leaderboard_fragment_overall_layout, overallFragment);
				tx.commit();
			}
			subFragments.add(overallFragment);
		}

		// Create an athlete call back so we know if the athlete has followers
		// and when populating the follow fragment we can decide whether or not
		// to show it
		Handler h = new Handler();
		resultReceiver = new DetachableResultReceiver(h);

		return rootLayout;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The athlete returned here sets the tabs at once; null hides them.
		if (sessionManager.isLoggedIn()) {
			resultReceiver.setTarget(resultListener);
			Athlete athlete = sessionManager.getGateway().getAthlete(sessionManager.getUser(), resultReceiver, false);
			updateFollowingTab(athlete);
		} else {
			updateFollowingTab((Athlete)null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with setTarget in onResume, so no result reaches this fragment while it is
		// paused.
		resultReceiver.clearTarget();
	}

    /**
     * Render the tabs used to switch from overall to following
     * if the athlete has followers. If he does not we only show the overall
     *
     * @param athlete the athlete for the user (so we can see if he has followers)
     */
    public void updateFollowingTab(Athlete athlete) {
        if (athlete != null && hasFollowers(athlete)) {
        	// Tabs and listener are set up only when they first become visible, not on every
        	// resume.
        	if (tabGroup.getVisibility() != View.VISIBLE)  {
        		// Show tabs
        		tabGroup.setVisibility(View.VISIBLE);

        		// Add listener to tabs used to switch mode
        		tabGroup.setOnCheckedChangeListener(new LeaderboardTabChangeListener(this));
        	}

        	// Lazy load if we need to at this point because now the athlete has a follower
        	if (followingFragment == null) {
        		followingFragment = (SegmentLeaderboardSubFragment) getFragmentManager().findFragmentById(R.id.segment_leaderboard_fragment_following_layout);
        		if (followingFragment == null) {
        			Bundle arguments = getArguments();
        			followingFragment = SegmentLeaderboardSubFragment.newFollowingInstance(
        					arguments.getString("rideType"), arguments.getInt("SEGMENT_ID_KEY"));
        			FragmentTransaction tx = getFragmentManager().beginTransaction();
        			tx.add(R.id.segment_leaderboard_fragment_following_layout, followingFragment);
        			tx.commit();
        		}
        		// Added only after creation, so segments passed to setSegment before this point
        		// never reach it.
        		subFragments.add(followingFragment);
        	}
        } else {
        	// Only the tabs are hidden; a following fragment already created stays attached.
        	tabGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Use the athlete to determine if there is a follower
     *
     * @param athlete the athlete to check for followers
     * @return true if the athlete has at least one follower, otherwise false
     */
    public boolean hasFollowers(Athlete athlete) {
        // A null follower count counts as no followers.
        return athlete.getFollowerCount() != null && athlete.getFollowerCount() > 0;
    }

    /**
     * Show the overall leaderboard.
     */
    public void showOverallLeaderboard(SegmentLeaderboard leaderboard) {
    	if (overallFragment != null) {
    		overallFragment.setLeaderboard(leaderboard);
    	}
    }

	/**
	 * Pass the segment on to each sub-fragment
	 *
	 * @param segment the segment to base the leaderboard displays off of
	 */
	public void setSegment(Segment segment) {
		for (SegmentLeaderboardSubFragment fragment: subFragments) {
			fragment.setSegment(segment);
		}
	}

	/**
	 * Get the {@link DialogPanel} for the current view, for showing messages, etc.
	 *
	 * @return the {@link DialogPanel}
	 */
	final DialogPanel getDialogPanel() {
		// Null before onCreateView has run.
		return rootLayout == null ? null : (DialogPanel) rootLayout.findViewById(R.id.segment_leaderboard_fragment_dialog);
	}
}
