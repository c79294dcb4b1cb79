/*
 * Configures the shared application base for the run variant. It supplies the app name from
 * resources, a base path, an empty URL prefix and a run-specific user agent. It also names the run
 * screens for profile, segment explore and challenges, and gives the activity content provider
 * URI, a decoded string and schema version 19.
 */
package com.garrovik;

import android.util.Base64;

import com.garrovik.run.R;

public class StravaRunApp extends StravaApplication {

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    @Override public boolean isRunApp() {
        return true;
    }

    @Override protected String getBasePath() {
        return "mobile/run";
    }

    @Override
    public String getUrlPrefix() {
        return "";
    }

    @Override protected String getUserAgent() {
        // The result is "Android-run-" followed by whatever getVersionString(false) returns.
        return "Android-run-" + getVersionString(false);
    }

    @Override
    public Class<? extends ProfileActivity> getProfileActivityClass() { return RunProfileActivity.class; }

    @Override
    public Class<? extends SegmentExploreActivity> getSegmentExploreActivityClass() {
        return RunSegmentExploreActivity.class;
    }

    @Override
    public Class<? extends ChallengesActivity> getChallengesActivityClass() { return ChallengesActivity.class; }

    @Override public String getActivityProviderUri() {
        return "content://com.garrovik.run.provider.activities";
    }

    @Override public String getDecodedString() {
        // The Base64 literal is decoded with default flags (0) on every call, and the String is
        // built with the platform default charset.
        return new String(Base64.decode("YmE0MzMyZTQ4MWQ4NjFlNWYzYTJjMWJlM2Y0M2E1Yzc5MjY3NmZiZg==", 0));
    }

    @Override public int getSchemaVersion() {
        return 19;
    }
}
