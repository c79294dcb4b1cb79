/*
 * Binds training videos into a sectioned list backed by TrainingVideoListDataProvider. getItemView
 * inflates or reuses a row and fills in the title, tags, formatted duration and two remote images.
 * It also shows a sash on videos published within the last seven days. A section-header row is an
 * item binding plus a header view that is shown or hidden per row. The provider supplies the items
 * and, through its fragment, the inflater and resources.
 */
package com.garrovik;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handlerexploit.prime.widgets.RemoteImageView;
import com.garrovik.data.TrainingVideo;
import com.garrovik.run.R;
import com.garrovik.ui.SashView;
import com.garrovik.util.DateFormatter;

import java.util.Calendar;

class TrainingVideoItemAdapter
extends SectionedListAdapter {

	TrainingVideoItemAdapter(TrainingVideoListDataProvider dataProvider) {
		super( dataProvider );
		// The provider is kept as model for direct access to its items and fragment, besides being
		// passed to the base adapter.
		model = dataProvider;
	}

	@Override
	protected void bindSectionHeader(View view, int position, boolean showHeader) {
		// The header text and count are filled first; the header view's visibility is then set for
		// this row.
		bindItemView( view, position );
		view.findViewById(R.id.training_video_item_header).setVisibility( showHeader ? View.VISIBLE : View.GONE );
	}

	@Override
	protected void bindItemView(View view, int position) {
		final TextView header = (TextView)view.findViewById(R.id.training_video_header_text);
		final TextView count = (TextView)view.findViewById(R.id.training_video_header_count);
		// Calls the base class's three-argument overload, not the two-argument view method above,
		// to fill the header text and count.
		bindSectionHeader( position, header, count );
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled. A null convertView is inflated without a parent; otherwise every
		// field below is overwritten so nothing carries over from the previous video.
		if ( convertView == null ) {
			convertView = model.fragment.getActivity().getLayoutInflater().inflate( R.layout.training_video_item, null );
		}

		final TextView title = (TextView)convertView.findViewById( R.id.training_video_item_title_textview);
		final TextView category = (TextView)convertView.findViewById( R.id.training_video_item_category_textview );
		final TextView duration = (TextView)convertView.findViewById( R.id.training_video_item_duration_textview );
		final RemoteImageView still = (RemoteImageView)convertView.findViewById( R.id.training_video_item_still_imageview );
		final RemoteImageView badge = (RemoteImageView)convertView.findViewById( R.id.training_video_item_badge_imageview );

		// fetch video from list
		still.setImageDrawable(null);
		// The still is cleared and the badge shows a loading drawable before the new URLs are set,
		// so a recycled row does not show the previous video's images while the remote ones load.
		badge.setImageResource( R.drawable.training_video_item_badge_loading );
		final TrainingVideo tv = (TrainingVideo)getItem(position);

		// update item view
		title.setText(tv.getTitle());
		category.setText(tv.getTags());
		duration.setText(DateFormatter.formatDuration( tv.getDuration(), model.fragment.getResources() ));
		still.setImageURL(tv.getStillImageUrl());
		badge.setImageURL(tv.getBadgeImageUrl());

		// add Sash to new videos
		Calendar oneWeekAgo = Calendar.getInstance();
		// The cutoff is seven days ago at the current time of day. A video published eight days
		// ago hides the sash; one published six days ago shows it.
		oneWeekAgo.add(Calendar.DATE, -7 );
		Calendar publishDate = Calendar.getInstance();
		publishDate.setTime(tv.getPublishDate());
		SashView sash = (SashView)convertView.findViewById( R.id.training_video_item_sashview );
		if (publishDate.before(oneWeekAgo)) {
			sash.setVisibility(View.GONE);
		} else {
			sash.setVisibility(View.VISIBLE);
		}

		// The row is tagged with the video id, the same value getItemId reports.
		convertView.setTag(tv.getId());
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Reads the id straight from the provider's items array at this position.
		return model.items[position].getId();
	}
	
	final TrainingVideoListDataProvider model;
}
