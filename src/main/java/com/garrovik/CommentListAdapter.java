/*
 * Renders each comment row with an avatar, the author's full name, a linked body and a relative
 * timestamp. The body text goes through LinkedHtml's toHtml and then Html.fromHtml. Every URLSpan
 * in the result is then swapped for a UrlClickSpan, which opens the link through the owning
 * activity. The activity also supplies the layout inflater and the resources used for the time
 * text, so the adapter needs a live CommentsActivity.
 */
package com.garrovik;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.c.a.LinkedHtml;
import com.handlerexploit.prime.widgets.RemoteImageView;
import com.garrovik.data.Comment;
import com.garrovik.run.R;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.DateFormatter;

import java.util.Date;

class CommentListAdapter extends ArrayAdapter<Comment> {
	final CommentsActivity activity;
	
	public CommentListAdapter(CommentsActivity a, Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		activity = a;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		// A recycled row is reused as it is; every field below is set again for the current
		// comment, so nothing from the row's previous comment is left showing.
		if (view == null) {
			view = activity.layoutInflater.inflate(R.layout.comments_list_item, null);
		}
		
		Comment c = getItem(position);
		
		RemoteImageView avatarImageView = (RemoteImageView) view.findViewById(R.id.comments_list_item_profile);
		ActivityUtils.loadAvatar(view.getContext(), avatarImageView, c.getAthlete());

		TextView headerTextView = (TextView) view.findViewById(R.id.comments_list_item_name);
		headerTextView.setText(c.getAthlete().getFullname());
		
		String htmlBody = new LinkedHtml().toHtml(c.getText());
		TextView bodyTextView = (TextView) view.findViewById(R.id.comments_list_item_text);
		setHtmlText(bodyTextView, htmlBody);
		// LinkMovementMethod is what passes touches to the ClickableSpans; without it the links
		// are drawn but taps on them do nothing.
		bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		// The createdAt string is parsed to a Date, and its millisecond time is formatted relative
		// to the current time using the activity's resources.
		Date commentDate = DateFormatter.parseDate(c.getCreatedAt());
		long commentTimeMs = commentDate.getTime();
		String relTime = DateFormatter.formatRelativeTime(activity.resources, commentTimeMs);
		TextView timestamp = (TextView) view.findViewById(R.id.comments_list_item_time);
		timestamp.setText(relTime);
		
		return view;
	}
	
	/**
	 * Swaps one URLSpan for a UrlClickSpan over the same start, end and flags, so the link keeps
	 * its exact range in the text. The original span object is kept inside the new one for its
	 * URL.
	 */
	protected void wrapLinkSpan(SpannableStringBuilder builder, URLSpan urlSpan) {
		int start = builder.getSpanStart(urlSpan);
		int end = builder.getSpanEnd(urlSpan);
		int flags = builder.getSpanFlags(urlSpan);
		builder.setSpan(new UrlClickSpan(this, urlSpan), start, end, flags);
		builder.removeSpan(urlSpan);
	}
	
	protected void setHtmlText(TextView textView, String html) {
		CharSequence sequence = Html.fromHtml(html);
		SpannableStringBuilder builder = new SpannableStringBuilder(sequence);
		// Spans are read from the mutable copy across the whole text, so each link in the comment
		// is rewrapped before the text is set on the view.
		URLSpan[] urlSpans = builder.getSpans(0, sequence.length(), URLSpan.class);
		for (URLSpan urlSpan : urlSpans) {
			wrapLinkSpan(builder, urlSpan);
		}
		textView.setText(builder);
	}
}
