/*
 * Supplies this build's fixed configuration to BaseStravaApplication: the display name from
 * resources, the API path, and a client id built from the version. It also names the activity
 * classes for home, explore, challenges and training videos, turns sync off, and gives the
 * activities content provider URI.
 */
package com.garrovik;

import com.garrovik.run.R;

public class StravaApplication extends BaseStravaApplication {

	@Override
    public String getFlavorName() {
        return getString(R.string.app_name);
    }

    @Override
    public boolean isDebuggable() {
        return true;
    }
    
    @Override
    public String getApiBaseUrl() {
        return "mobile/run";
    }
    
    @Override
    public String getClientId() {
        // The client id is the fixed prefix followed by getVersionString(false).
        return "Android-run-" + getVersionString(false);
    }

    @Override
    public Class<? extends ProfileActivity> getHomeActivityClass() { return RunProfileActivity.class; }
    @Override
    public Class<? extends SegmentExploreActivity> getExploreActivityClass() { return RunSegmentExploreActivity.class; }
	@Override
	public Class<? extends ChallengesActivity> getChallengesActivityClass() { return ChallengesActivity.class; }
	@Override
	public Class<? extends TrainingVideosActivity> getTrainingVideosActivityClass() { return TrainingVideosActivity.class; }

    @Override
    public boolean hasSyncEnabled() {
        return false;
    }

    @Override
    public String getActivitiesProviderUri() {
        return "content://com.garrovik.run.provider.activities";
    }
}
