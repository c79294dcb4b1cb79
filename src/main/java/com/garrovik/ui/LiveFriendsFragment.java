/*
 * Shows how many friends are live, with their faces, and hides the whole view when there are none
 * or the only live athlete is the current user. On resume, it redraws any cached athletes,
 * attaches the result callback to the receiver and requests the list. On pause, it clears the
 * receiver's target. The click listener and result callback are separate classes given this
 * fragment.
 */
package com.garrovik.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrovik.StravaBaseFragment;
import com.garrovik.data.LiveAthlete;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.ResultListener;
import com.garrovik.run.R;

/**
 * Shows the number of your friends that are live.
 */
public class LiveFriendsFragment extends StravaBaseFragment {
	private FaceQueueView faceQueueView;
	private LiveAthlete[] athletes = null;
	/**
	 * loadFriends skips the request while this is true. Nothing in this class sets it.
	 */
	boolean loading = false;

	private DetachableResultReceiver resultReceiver;
	/**
	 * Created once per fragment and reattached to the receiver on each resume.
	 */
	private final ResultListener resultCallback = new LiveFriendsLoadTask(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.live_friends_fragment, null);
		// Created in onCreateView, so onResume and onPause rely on the view having been created
		// first.
		resultReceiver = new DetachableResultReceiver(new Handler());

		LiveFriendsClickListener listener = new LiveFriendsClickListener(this);
		view.setOnClickListener(listener);

		faceQueueView = (FaceQueueView) view.findViewById(R.id.live_segment_fragment_facequeue);
		faceQueueView.setOnClickListener(listener);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume, athletes is still null, so the view is hidden until a result
		// arrives.
		showAthletes(athletes);
		resultReceiver.setTarget(resultCallback);
		loadFriends();
	}

	@Override
	public void onPause() {
		super.onPause();
		resultReceiver.clearTarget();
	}

	public boolean isLoading() {
		return loading;
	}

	public void loadFriends() {
		if (!isLoading()) {
			getStravaApp().getGateway().getLiveFriends(resultReceiver);
		}
	}

	void showAthletes(LiveAthlete[] athletes) {
		this.athletes = athletes;

		// A list holding only the current user counts as empty. When the current user is among
		// several athletes, they are included in the count.
		if (this.athletes == null 
			|| this.athletes.length == 0 
			|| (this.athletes.length == 1 && com.google.common.base.Objects.equal(this.athletes[0].getId(), Integer.valueOf(getStravaApp().getUser().getAthleteId())))) {

			getView().setVisibility(View.GONE);
		} else {
			getView().setVisibility(View.VISIBLE);

			// Here, we show the rendered view
			TextView friendsText = (TextView) getView().findViewById(R.id.live_friends_text);
			// The count picks the plural form and is also the value inserted into the text.
			String text = getResources().getQuantityString(R.plurals.live_friends_count, athletes.length, athletes.length);
			friendsText.setText(text);

			faceQueueView.setAthletes(athletes);
		}
	}
}
