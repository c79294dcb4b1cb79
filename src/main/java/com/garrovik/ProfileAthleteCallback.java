/*
 * Stores the loaded athlete on the host and throws IllegalStateException if it is null. Then it
 * refreshes the header views and loads followings if needed.
 */
package com.garrovik;

import com.garrovik.data.Athlete;

class ProfileAthleteCallback extends ProfileLoadCallback<Athlete> {
  final ProfileActivity host;

  ProfileAthleteCallback(ProfileActivity activity) {
    super(activity);
    host = activity;
  }

  @Override
  protected void onDataWithCacheFlag(Athlete result, boolean dataWasInCache) {
    host.athlete = result;
    com.google.common.base.Preconditions.checkState(host.athlete != null);
    host.updateHeaderViews();
    host.loadFollowingsIfNeeded();
  }
}
