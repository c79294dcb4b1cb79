/*
 * Shows the events of the current live activity as a newest-first list under a current-match card
 * and a set of status boxes. On resume it registers for live event broadcasts, rebuilds the list
 * by replaying the repository's stored events through handleEvent, requests the leaderboard for
 * any match left on the card, broadcasts the HIGH record mode and attaches the result listener.
 * onPause undoes each of these and broadcasts MEDIUM. The card's tag holds the current match and
 * is the state these methods share: showMatch sets it, addMatchRow moves it into the list and
 * clears it, and getLastMatch reads it.
 */
package com.garrovik.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovik.LiveFaqActivity;
import com.garrovik.LiveSegmentLeaderboardActivity;
import com.garrovik.StravaBaseFragment;
import com.garrovik.data.LiveEvent;
import com.garrovik.data.LiveMatch;
import com.garrovik.data.StravaUnitType;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.ResultListener;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.service.RecordMode;
import com.garrovik.util.AppLog;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.Precision;
import com.garrovik.util.UnitFormatter;
import com.garrovik.util.UnitFormatterFactory;

import java.util.List;

public class LiveSegmentFragment extends StravaBaseFragment implements View.OnClickListener {

  	/**
  	 * Only broadcasts with this action reach liveEventReceiver, and only while it is registered
  	 * between onResume and onPause.
  	 */
  	private final IntentFilter liveEventFilter = new IntentFilter("com.garrovik.LiveEvent");
  	
  	/**
  	 * Number of match rows added since the last reset; addMatchRow pre-increments it and uses its
  	 * parity to alternate row backgrounds.
  	 */
  	private int rowCount = 0;
  	/**
  	 * Created in onCreateView. Its target is resultCallback only between onResume and onPause, and
  	 * updateLastMatchLeaderboard passes it to the gateway for the leaderboard result.
  	 */
  	private DetachableResultReceiver resultReceiver;
    
  	private ViewGroup events;
    private View noResultsBox;
    private ViewGroup noDataBox;
    ViewGroup matchBox;
    private View notRecordingBox;
    private View noBox;
    TextView rank;
    View rankLabel;
    FaceQueueView faceQueue;
    View faceQueueDivider;
    
    private final BroadcastReceiver liveEventReceiver = new LiveSegmentReceiver(this);
    private final ResultListener resultCallback = new FacebookClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.live_segment_fragment, null);
        
        events = (ViewGroup) rootView.findViewById(R.id.live_segment_fragment_events);
        
        matchBox = (ViewGroup) events.findViewById(R.id.live_segment_fragment_match_box);
        matchBox.setOnClickListener(this);
        
        // One listener is shared by the three status boxes below, so tapping any of them opens the
        // FAQ activity.
        ActivityLaunchListener launchClickListener = new ActivityLaunchListener(getActivity(), LiveFaqActivity.class);

        noResultsBox = events.findViewById(R.id.live_segment_fragment_no_results_box);
        noResultsBox.setOnClickListener(launchClickListener);

        notRecordingBox = events.findViewById(R.id.live_segment_fragment_not_recording_box);
        notRecordingBox.setOnClickListener(launchClickListener);
        
        // The not-recording box uses the generic image-box layout, so its picture and text are
        // filled in here.
        ImageView notRecordingImage = (ImageView) notRecordingBox.findViewById(R.id.live_segment_image_box_image);
        notRecordingImage.setImageResource(R.drawable.live_segment_not_recording);
        TextView notRecordingText = (TextView) notRecordingBox.findViewById(R.id.live_segment_image_box_text);
        notRecordingText.setText(R.string.live_segment_fragment_not_recording);
        
        noDataBox = (ViewGroup) events.findViewById(R.id.live_segment_fragment_no_data_box);
        noDataBox.setOnClickListener(launchClickListener);
        
        noBox = events.findViewById(R.id.live_segment_fragment_no_box);

        // The face queue gets its own click listener; taps on the rest of the card go to this
        // fragment's onClick.
        faceQueue = (FaceQueueView) matchBox.findViewById(R.id.live_segment_fragment_facequeue);
        CardClickListener faceQueueListener = new CardClickListener(this);
        faceQueue.setOnClickListener(faceQueueListener);
        faceQueueDivider = matchBox.findViewById(R.id.live_segment_fragment_facequeue_div);
        
        rank = (TextView) matchBox.findViewById(R.id.live_segment_fragment_rank);
        rankLabel = matchBox.findViewById(R.id.live_segment_fragment_rank_label);

        // A Handler built with no arguments binds to the thread running onCreateView, the main
        // thread, so results are posted back there.
        resultReceiver = new DetachableResultReceiver(new Handler());
        
        return rootView;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(liveEventReceiver);

    	// Lowers the record mode to MEDIUM while this screen is hidden; onResume raises it to
    	// HIGH.
    	Intent logChangeIntent = new Intent("com.garrovik.RecordMode");
        logChangeIntent.putExtra("com.garrovik.record.mode", RecordMode.MEDIUM);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(logChangeIntent);

        resultReceiver.clearTarget();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	LocalBroadcastManager.getInstance(getActivity()).registerReceiver(liveEventReceiver, liveEventFilter);

    	refresh();
    	
    	Intent logChangeIntent = new Intent("com.garrovik.RecordMode");
        logChangeIntent.putExtra("com.garrovik.record.mode", RecordMode.HIGH);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(logChangeIntent);

        resultReceiver.setTarget(resultCallback);
    }
    
    /**
     * Rebuilds the screen from scratch: resetViews clears the rows and shows the not-recording
     * box, then every stored event of the live activity is replayed in order. With a null or empty
     * activity id nothing is replayed and the not-recording box stays. If a match is still on the
     * card after the replay, its leaderboard is requested.
     */
    public void refresh() {
    	resetViews();
    	
      	String activityId = getStravaApp().getRepository().getLiveActivityId();
        if (!TextUtils.isEmpty(activityId)) {
        	List<LiveEvent> events = getStravaApp().getRepository().getLiveEvents(activityId);
        	for (LiveEvent event : events) {
        		handleEvent(event);
        	}
        }
        
        if (getLastMatch() != null)  {
        	updateLastMatchLeaderboard();
        }
    }

    public void resetViews() {
    	rowCount = 0;
    	// event rows are inserted after the first five children
    	if (events.getChildCount() > 5) {
    		events.removeViews(5, events.getChildCount() - 5);
    	}
    	matchBox.setVisibility(View.GONE);
    	matchBox.setTag(null);
    	noResultsBox.setVisibility(View.GONE);
    	noDataBox.setVisibility(View.GONE);
    	notRecordingBox.setVisibility(View.VISIBLE);
    	noBox.setVisibility(View.GONE);
    }
    
    /**
     * Returns the match on the card, or null after a reset or once addMatchRow has moved it into
     * the list.
     */
    final LiveMatch getLastMatch() {
    	if (matchBox.getTag() != null) {
    		return (LiveMatch) matchBox.getTag();
    	} else {
    		return null;
    	}
    }
    
    /**
     * Asks the gateway for the leaderboard of the card's segment, reporting through
     * resultReceiver. With no match on the card it only logs and returns.
     */
    final void updateLastMatchLeaderboard() {
    	LiveMatch lastMatch = getLastMatch();
    	if (lastMatch == null) {
        	AppLog.verbose("LiveSegmentFragment", "Warning: updateLastMatchLeaderboard() called with an emtpy last live match event");
        	return;
    	}
    	
    	getStravaApp().getGateway().getLiveSegmentLeaderboard(lastMatch.getSegmentId(), resultReceiver);
    }
    
    /**
     * Synchronized on the fragment so two calls never interleave their view changes. Every type
     * other than the four checked here, including START, ENABLED and DISABLED, goes to
     * addEventRow.
     */
    synchronized void handleEvent(LiveEvent event) {
    	if (event.getType() == LiveEvent.Type.MATCH) {
    		showMatch((LiveMatch) event);
    	
    	} else if (event.getType() == LiveEvent.Type.SPLIT) {
    		addSplitRow(event);
    		
    	} else if (event.getType() == LiveEvent.Type.DATA_LOST) {
    		showNoData(event);
    
    	} else if (event.getType() == LiveEvent.Type.DATA_BACK) {
    		handleDataBack(event);
    		
    	} else {
    		addEventRow(event);
    	}
    }
    
    /**
     * Fills the card from the new match, then calls addMatchRow while the tag still holds the
     * previous match, so the previous one is archived; setting the tag first would archive the new
     * match instead. notRecordingBox is not touched here.
     */
    private void showMatch(LiveMatch event) {
    	TextView title = (TextView) matchBox.findViewById(R.id.live_segment_fragment_title);
    	title.setText(event.getName());
    	TextView time = (TextView) matchBox.findViewById(R.id.live_segment_fragment_time);
    	time.setText(DateFormatter.formatDuration(event.getElapsedTime()));
    	
    	addMatchRow();
    	matchBox.setTag(event);

    	matchBox.setVisibility(View.VISIBLE);
    	noResultsBox.setVisibility(View.GONE);
    	noDataBox.setVisibility(View.GONE);
    	noBox.setVisibility(View.GONE);
    }
    
    /**
     * Moves the card's match into the list as a tappable row at index 5 and clears the card's tag
     * so the same match is not archived twice; with no match on the card it does nothing. Example:
     * the first row after a reset gets rowCount 1, which is odd, and the even background; the
     * second gets rowCount 2 and the odd background.
     */
    private void addMatchRow() {
    	LiveMatch lastMatch = getLastMatch();
    	if (lastMatch != null) {
	        ViewGroup match = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.live_segment_match, null);
	        match.setBackgroundResource(++rowCount % 2 == 0 ? R.drawable.selectable_table_odd_bg : R.drawable.selectable_table_even_bg);
	        
	        TextView title = (TextView) match.findViewById(R.id.live_segment_match_title);
	        title.setText(lastMatch.getName());
	
	        TextView time = (TextView) match.findViewById(R.id.live_segment_match_time);
	        time.setText(DateFormatter.formatDuration(lastMatch.getElapsedTime()));
	        
	        // The row keeps the match as its tag so onClick can open its leaderboard and
	        // restoreLastMatch can recognise it.
	        match.setTag(lastMatch);
	        events.addView(match, 5);
	        match.setTag(lastMatch);
	        match.setOnClickListener(this);
	        
	        matchBox.setTag(null);
    	}
    }
    
    /**
     * Called on DATA_BACK. If the top row is a match, it is taken out of the list and shown as the
     * current match again. With no row below the first five children, getChildAt(5) returns null
     * and nothing is restored.
     */
    private boolean restoreLastMatch() {
    	boolean restored = false;
    	View lastRow = (View) events.getChildAt(5);
    	// Split and event rows are given no tag here, so only a match row passes this check.
    	if (lastRow != null && lastRow.getTag() != null && lastRow.getTag() instanceof LiveMatch) {
    		events.removeViewAt(5);
    		// showMatch first archives any match still on the card, then puts this one back on the
    		// card with its tag.
    		showMatch((LiveMatch) lastRow.getTag());
    		restored = true;
    	}
    	
    	return restored;
    }
    
    /**
     * Split rows show the event data as-is, get no tag or click listener and leave rowCount alone,
     * so they do not change match row shading.
     */
    private void addSplitRow(LiveEvent event) {
    	ViewGroup split = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.live_segment_split, null);

        TextView data = (TextView) split.findViewById(R.id.live_segment_split_data);
        data.setText(event.getData());
        
        events.addView(split, 5);
    }
    
    /**
     * The event time is formatted as a time of day in the user's unit preference. START and
     * ENABLED also switch to the no-results box, and DISABLED switches through showNotRecording.
     */
    private void addEventRow(LiveEvent event) {
    	ViewGroup eventRow = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.live_segment_event, null);

        TextView data = (TextView) eventRow.findViewById(R.id.live_segment_event_data);
        String dataText = event.getData();
        UnitFormatter formatter = UnitFormatterFactory.getFormatterUnchecked(getActivity(), StravaUnitType.TIME_OF_DAY, StravaPreference.isStandardUnits());
        
        if (event.getType() == LiveEvent.Type.START) {
        	dataText = getResources().getString(R.string.live_event_start, dataText, formatter.formatValue(event.getTimestamp(), Precision.INTEGRAL));
        	showNoResults();
        
        } else if (event.getType() == LiveEvent.Type.ENABLED) {
        	dataText = getResources().getString(R.string.live_event_enabled, formatter.formatValue(event.getTimestamp(), Precision.INTEGRAL));
        	showNoResults();
        
        } else if (event.getType() == LiveEvent.Type.DISABLED) {
        	dataText = getResources().getString(R.string.live_event_disabled, formatter.formatValue(event.getTimestamp(), Precision.INTEGRAL));
        	showNotRecording();
        } else {
	        // No separator is inserted, so the text is the data immediately followed by the time.
	        dataText += formatter.formatValue(event.getTimestamp(), Precision.INTEGRAL);
        }
        
        data.setText(dataText);
        events.addView(eventRow, 5);
    }
    
    /**
     * Shows when data was lost, moves any match still on the card into the list, and leaves only
     * the no-data box visible.
     */
    private void showNoData(LiveEvent event) {
    	UnitFormatter formatter = UnitFormatterFactory.getFormatterUnchecked(getActivity(), StravaUnitType.TIME_OF_DAY, StravaPreference.isStandardUnits());
        
        TextView tv = (TextView) noDataBox.findViewById(R.id.live_segment_fragment_nodata_data);
        tv.setText(getResources().getString(R.string.live_segment_fragment_no_data_data, formatter.formatValue(event.getTimestamp(), Precision.INTEGRAL)));

    	addMatchRow();
    	
    	matchBox.setVisibility(View.GONE);
    	noResultsBox.setVisibility(View.GONE);
    	notRecordingBox.setVisibility(View.GONE);
    	noDataBox.setVisibility(View.VISIBLE);
    	noBox.setVisibility(View.GONE);
    }
    
    /**
     * The last match returns to the card if it is the top row; otherwise noBox is shown through
     * showNotRecording.
     */
    private void handleDataBack(LiveEvent event) {
    	if (!restoreLastMatch()) {
    		showNotRecording();
    	}
    }

    private void showNoResults() {
    	matchBox.setVisibility(View.GONE);
    	noResultsBox.setVisibility(View.VISIBLE);
    	notRecordingBox.setVisibility(View.GONE);
    	noDataBox.setVisibility(View.GONE);
    	noBox.setVisibility(View.GONE);
    }
    
    /**
     * Leaves only noBox visible; notRecordingBox is hidden as well.
     */
    private void showNotRecording() {
    	matchBox.setVisibility(View.GONE);
    	noResultsBox.setVisibility(View.GONE);
    	notRecordingBox.setVisibility(View.GONE);
    	noDataBox.setVisibility(View.GONE);
    	noBox.setVisibility(View.VISIBLE);
    }

	/**
	 * Shared by the card and every match row, with the view's tag deciding the target. A card
	 * whose match was archived has a null tag, so tapping it does nothing. Otherwise the
	 * leaderboard screen opens with the match's segment id and elapsed time.
	 */
	@Override
	public void onClick(View v) {
		LiveMatch liveMatch = (LiveMatch) v.getTag();
		if (liveMatch != null) {
			Intent i = new Intent(getActivity(), LiveSegmentLeaderboardActivity.class);
			i.putExtra("segmentId", liveMatch.getSegmentId());
			i.putExtra("segmentTime", liveMatch.getElapsedTime());
			startActivity(i);
		}
	}
}
