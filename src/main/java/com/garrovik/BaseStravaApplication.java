/*
 * Application subclass that builds the shared services once in onCreate, in dependency order.
 * Preferences get their context first, then the user is loaded from its file. The API client
 * follows, then the repository is opened, then the gateway is built on its database, and last the
 * uploader. Logout undoes the user state in a fixed order before telling its callback. Abstract
 * methods let each flavour supply URLs, ids and screen classes, and overridable defaults cover the
 * rest.
 */
package com.garrovik;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.facebook.Session;
import com.garrovik.api.ActivityUploader;
import com.garrovik.api.ApiClient;
import com.garrovik.api.ApiClientImpl;
import com.garrovik.data.Repository;
import com.garrovik.data.User;
import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.SqliteGateway;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.ui.NavTab;
import com.garrovik.util.ClockProvider;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application object: creates the user, API client, repository, gateway and uploader once at
 * start and hands them out; the build flavour supplies its names and screens.
 */
public abstract class BaseStravaApplication extends Application {

    /**
     * Loaded in onCreate from user.json and kept for the process's lifetime; logout changes its
     * state but never replaces it.
     */
    private User user;
    private ApiClient apiClient;
    private Repository repository;
    private Gateway gateway;
    private ActivityUploader dataManager;
    /**
     * The navigation tab last set; null until the first setCurrentTab.
     */
    private NavTab currentTab;
    /**
     * Maps an activity id to the clock time its map was last shown; concurrent, since feed rows
     * may record from several threads.
     */
    private final Map<Integer, Long> mapCacheAccess = new ConcurrentHashMap<Integer, Long>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, because the later steps may read preferences.
        StravaPreference.setContext(this);
        user = User.load(new File(getFilesDir(), "user.json"));
        apiClient = new ApiClientImpl(getUserAgent(),
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE), this);
        repository = new Repository(this, false);
        // Opened before the gateway is built, since the gateway takes its database.
        repository.open();
        gateway = new SqliteGateway(repository.getDb(), apiClient, this);
        // also hands the stored user's token to the API client
        dataManager = new ActivityUploader(apiClient, repository, gateway, this);
    }

    public User getUser() {
        return user;
    }

    public boolean isLoggedIn() {
        return user.isLoggedIn();
    }

    /**
     * Clears the user's tables and settings, the user and the token, then tells the callback (which
     * may be null).
     */
    public void logout(AuthSession callback) {
        // The user is cleared before the token and the stored data.
        user.logout();
        // the Facebook session and its cached token belong to the user who leaves
        Session facebook = Session.getActiveSession() != null ? Session.getActiveSession() : new Session(this);
        facebook.closeAndClearTokenInformation();
        // Clears the token that API requests read, so later requests go without it.
        AccessTokenHolder.getInstance().setValue(null);
        repository.clear();
        // Preferences go last, after the tables.
        StravaPreference.edit().clearPreferences().commit();
        if (callback != null) {
            callback.onLogoutComplete();
        }
    }

    public Gateway getGateway() {
        return gateway;
    }

    public Repository getRepository() {
        return repository;
    }

    public ApiClient getNetworkManager() {
        return apiClient;
    }

    public ActivityUploader getDataManager() {
        return dataManager;
    }

    /** The database was rebuilt: what the user had cached must come from the server again. */
    public void markDataReset() {
        user.setNeedsRefreshFromNetwork(true);
    }

    /** Notes when a feed row last showed the map of an activity. */
    public void recordMapCacheAccess(int activityId) {
        // The clock comes from ClockProvider, so tests can supply their own time.
        mapCacheAccess.put(activityId, ClockProvider.getClock().currentTimeMillis());
    }

    public void setCurrentTab(NavTab tab) {
        currentTab = tab;
    }

    public NavTab getCurrentTab() {
        return currentTab;
    }

    /** Base of the activity feed URIs that the content provider serves. */
    public String getContentUriBase() {
        return getActivitiesProviderUri();
    }

    /** The API client id: the API level the app is built for. */
    public int getTargetApiLevel() {
        // Reads targetSdkVersion from the manifest.
        return getApplicationInfo().targetSdkVersion;
    }

    /** versionName, with the versionCode in brackets when asked for the build. */
    public String getVersionString(boolean withBuild) {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return withBuild ? info.versionName + " (" + info.versionCode + ")" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string if the app's own package cannot be found.
            return "";
        }
    }

    /** A build signed for debugging, which the store's billing does not serve. */
    public boolean isUnofficialBuild() {
        // True when the manifest marks the app debuggable.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** No flavour of this build is the free one. */
    public boolean isFreeVersion() {
        return false;
    }

    public static boolean isEmulator() {
        // Treats known SDK product names, or a fingerprint starting with "generic", as an
        // emulator.
        return "sdk".equals(Build.PRODUCT) || "google_sdk".equals(Build.PRODUCT)
                || Build.FINGERPRINT.startsWith("generic");
    }

    public boolean isPackageInstalled(String packageName) {
        try {
            // Any package found counts as installed, enabled or not.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isPebbleInstalled() {
        return isPackageInstalled("com.getpebble.android");
    }

    public boolean hasConnection() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The newest last known location of the enabled providers, or null. */
    public Location getLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // Asks only the enabled providers; with none, the result is null.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Keeps the strictly newer fix, so on equal times the first provider listed wins.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** Athlete profiles are served to a signed-in user only. */
    public boolean canViewAthletes() {
        return isLoggedIn();
    }

    /** The record screen offers manual entry in every flavour. */
    public boolean isManualEntryEnabled() {
        return true;
    }

    /** A long press on the record screen's speed toggles speed and pace in every flavour. */
    public boolean isLongClickToggleEnabled() {
        return true;
    }

    public boolean shouldShowLiveUpsell() {
        // The live upsell shows only to signed-in, non-premium users who have not yet seen it.
        return user.isLoggedIn() && !user.isPremium() && !user.hasUserSeenLivePremiumUpsell();
    }

    /** Runs are shown as pace, rides as speed. */
    public boolean isPaceDefault() {
        return isRunApp();
    }

    public boolean showTrainingVideos() {
        // Flavours without a training videos screen return null there, which hides the videos.
        return getTrainingVideosActivityClass() != null;
    }

    public abstract String getFlavorName();

    public abstract boolean isDebuggable();

    public abstract String getApiBaseUrl();

    public abstract String getClientId();

    public abstract Class<? extends Activity> getHomeActivityClass();

    public abstract Class<? extends Activity> getExploreActivityClass();

    public abstract Class<? extends Activity> getChallengesActivityClass();

    public abstract Class<? extends Activity> getTrainingVideosActivityClass();

    public abstract boolean hasSyncEnabled();

    public abstract String getActivitiesProviderUri();

    public String getAppName() {
        // Defaults to the flavour name; a flavour may override it.
        return getFlavorName();
    }

    public boolean isRunApp() {
        return false;
    }

    protected String getBasePath() {
        return getApiBaseUrl();
    }

    /**
     * Empty by default, so URLs get no prefix unless a flavour overrides this.
     */
    public String getUrlPrefix() {
        return "";
    }

    protected String getUserAgent() {
        // The client id doubles as the user agent unless a flavour overrides this.
        return getClientId();
    }

    public Class<? extends Activity> getProfileActivityClass() {
        return getHomeActivityClass();
    }

    public Class<? extends Activity> getSegmentExploreActivityClass() {
        return getExploreActivityClass();
    }

    public String getActivityProviderUri() {
        return getActivitiesProviderUri();
    }

    /** The API client secret; only a flavour that has one returns it. */
    public String getDecodedString() {
        // Null here; a flavour that overrides this supplies the secret.
        return null;
    }

    /**
     * The base returns 0; flavours may override it.
     */
    public int getSchemaVersion() {
        return 0;
    }
}
