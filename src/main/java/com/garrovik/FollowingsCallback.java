/*
 * Fills the profile's mutual-following section once followings load. Athletes in the result marked
 * as friends are gathered; when there are none, the section is hidden. Otherwise the stat shows
 * their count, the stat and the faces strip share the host's following click listener, and the
 * strip shows those athletes.
 */
package com.garrovik;

import android.view.View;
import android.widget.ScrollView;

import com.garrovik.data.Athlete;
import com.garrovik.data.Followings;
import com.garrovik.run.R;
import com.garrovik.util.DateFormatter;

import java.util.List;

class FollowingsCallback extends ProfileLoadCallback<Followings> {
  final ProfileActivity host;

  FollowingsCallback(ProfileActivity activity) {
    super(activity);
    host = activity;
  }

  @Override
  protected void onDataWithCacheFlag(Followings result, boolean dataWasInCache) {
    // populate the followings controls
    List<Athlete> bothFollowing = com.google.common.collect.Lists.newArrayList();
    Athlete[] followings = result.getFollowings();
    // A null followings array is handled like an empty one, so the section is hidden.
    if (followings != null) {
      for (Athlete following : followings) {
        if (following.isFriend()) {
          bothFollowing.add(following);
        }
      }
    }
    if (bothFollowing.isEmpty()) {
      host.setFollowingViewsVisibility(View.GONE);
    } else {
      host.setFollowingViewsVisibility(View.VISIBLE);
      host.bothFollowingStat.setStat(DateFormatter.formatNumber(bothFollowing.size(), 0), R.string.unit_empty,
          R.string.profile_stats_both_following_label);

      host.bothFollowingStat.setOnClickListener(host.followingClickListener);
      host.bothFollowingFaces.setOnClickListener(host.followingClickListener);

      // show the athletes that both follow in the AthleteFaces control
      host.bothFollowingFaces.setAthletes(bothFollowing.toArray(new Athlete[bothFollowing.size()]));
    }

    ScrollView scrollView = (ScrollView) host.findViewById(R.id.profile_scrollview);
    if ((scrollView != null) && (scrollView instanceof ScrollView)) {
      // Moves the scroll position down by one pixel from where it is; skipped when the scroll view
      // is not found.
      scrollView.scrollTo(scrollView.getScrollX(), scrollView.getScrollY() + 1);
    }
  }
}
