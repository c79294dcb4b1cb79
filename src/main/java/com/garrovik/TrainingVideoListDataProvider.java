/*
 * Feeds the training video list. It loads videos through the gateway, supplies the video
 * comparator and puts every video under one fixed header section. The action bar spinner is turned
 * on when the gateway returns nothing at once or a refresh starts, and turned off when data
 * arrives. Tapping a row opens the details screen for the video id held in the row's tag.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garrovik.data.TrainingVideo;
import com.garrovik.run.R;
import com.garrovik.ui.ListHeader;
import com.garrovik.ui.TextLabel;

import java.io.Serializable;
import java.util.Comparator;

public class TrainingVideoListDataProvider extends StravaListAdapter<TrainingVideo> {
	private static final Comparator<TrainingVideo> comparator = new TrainingVideoComparator();
	private TrainingVideoItemAdapter adapter = new TrainingVideoItemAdapter(this);
	
	public TrainingVideoListDataProvider(StravaListFragment fragment) {
		super(fragment);
	}
	
	@Override
	protected void rebuildSections() {
		// An empty list gets no header.
		if (items.length < 1) {
			return;
		}
		
		ListHeader header = new TextLabel(
			R.string.training_videos_list_header, 
			0, 0);
		sections.add(header);
		
		// Every position maps to the single section 0.
		for (int i = 0; i < items.length; i++) {
			positionToSection.put(i, 0);
		}
	
		header.setCount(items.length);
	}
		
	@Override
	protected Comparator<TrainingVideo> getComparator() {
		return comparator;
	}

	@Override
	protected Class<TrainingVideo> getItemClass() {
		return TrainingVideo.class;
	}
	
	@Override
	public SectionedListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public String getCacheKey() {
		return null;
	}

	@Override
	protected void loadData() {
		TrainingVideo[] trainingVideos = getGateway().getTrainingVideos(resultReceiver);
		
		// A null answer is treated as pending, so the spinner stays on until onItemsLoaded turns
		// it off.
		if (trainingVideos == null) {
			setLoading(true);
		} else {
			setLoading(false);
			setItems(trainingVideos);
		}
	}

	@Override
	protected void onItemsLoaded(Serializable data) {
		setLoading(false);
		setItems(data != null ? (TrainingVideo[])data : null);
	}

	@Override
	protected void onDataRefreshed() {
		setLoading(true);
		getGateway().getTrainingVideos(resultReceiver);
	}
	
	private void setLoading(boolean loading) {
		fragment.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(loading);
	}
	
	@Override
	protected boolean hasItems() {
		// Null items count as empty, so no separate null state is needed.
		return items != null && items.length > 0;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
		// get the training video id
		Integer trainingVideoId = (Integer)v.getTag();
		
		Intent intent = new Intent(fragment.getActivity(), TrainingVideoDetailsActivity.class);
		intent.putExtra("com.garrovik.trainingVideos.id", trainingVideoId);
		fragment.getActivity().startActivity(intent);
	}
	
}
