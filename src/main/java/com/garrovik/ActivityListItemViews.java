/*
 * Holder of one feed row's child views, plus the activity the row currently shows and the list
 * mode it was bound in. All fields are public so the adapter can fill and reuse them when the row
 * is recycled.
 */
package com.garrovik;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handlerexploit.prime.widgets.RemoteImageView;
import com.garrovik.data.Activity;
import com.garrovik.ui.ActivitiesListFragment;

/**
 * The views of one feed row and the activity it shows, kept as the row's tag by FeedListAdapter.
 */
public class ActivityListItemViews {
    /**
     * The adapter that created this holder; it is fixed for the holder's lifetime.
     */
    final FeedListAdapter adapter;
    public ActivitiesListFragment.ListMode listMode;
    /**
     * Replaced each time the row is rebound to another activity.
     */
    public Activity activity;
    public View contentView;
    public View dividerView;
    public RemoteImageView avatarView;
    public ImageView badgeView;
    public ImageView iconView;
    public View footerView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView dateView;
    public TextView detailView;
    public View overlayView;
    public TextView distanceView;
    public TextView timeView;
    public TextView elevationView;
    public TextView kudosView;
    public TextView commentsView;
    public TextView extraView;

    public ActivityListItemViews(FeedListAdapter adapter) {
        this.adapter = adapter;
    }
}
