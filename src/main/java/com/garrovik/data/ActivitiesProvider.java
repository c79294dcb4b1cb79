/*
 * Read-only content provider that answers queries for activity lists from a Repository opened when
 * the provider is created. A static UriMatcher maps four authority prefixes and four paths to a
 * feed code. query turns the numeric last path segment into an athlete id and picks a list mode
 * from that code. URIs that match nothing fall back to the full activity list, and every insert,
 * delete and update is refused with an exception.
 */
package com.garrovik.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.garrovik.ui.ActivitiesListFragment.ListMode;

/**
 * Provides activity feeds from the repository.
 * 
 * Full list of supported paths:
 * <ul>                                             
 * <li>content://PACKAGE/feed/one/#
 * <li>content://PACKAGE/feed/all/#
 * <li>content://PACKAGE/feed/club/#
 * </ul>
 * Full list of supported package prefixes (PACKAGE above):
 * <ul>
 * <li>com.garrovik.provider.activities
 * <li>com.garrovik.run.provider.activities
 * <li>com.garrovik.labs.provider.activities
 * <li>com.garrovik.ea.provider.activities
 * </ul>
 */
public class ActivitiesProvider extends ContentProvider {

    private static final String[] PACKAGES = { "com.garrovik.provider.activities",
            "com.garrovik.run.provider.activities", "com.garrovik.labs.provider.activities",
            "com.garrovik.ea.provider.activities" };

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int DUMMY_FEED = 0;
    private static final int ONE_FEED = 1;
    private static final int ALL_FEED = 2;
    private static final int CLUB_FEED = 3;

    static {
        // Each authority gets the same four patterns, so a feed path behaves identically under any
        // of them; '#' matches only a segment made of digits.
        for (String prefix : PACKAGES) {
            sUriMatcher.addURI(prefix, "feed/dummy", DUMMY_FEED);
            sUriMatcher.addURI(prefix, "feed/one/#", ONE_FEED);
            sUriMatcher.addURI(prefix, "feed/all/#", ALL_FEED);
            sUriMatcher.addURI(prefix, "feed/club/#", CLUB_FEED);
        }
    }

    private Repository mRepository;

    /**
     * The repository is opened once here and kept for the provider's lifetime; returning true
     * reports that the provider loaded.
     */
    @Override
    public boolean onCreate() {
        mRepository = new Repository(getContext(), false);
        mRepository.open();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        Cursor c;
        // Because '#' accepts only digits, a path such as feed/one/abc does not match ONE_FEED and
        // reaches the default branch instead of raising an error.
        switch (sUriMatcher.match(uri)) {
            case ONE_FEED:
                String athleteIdOne = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(athleteIdOne)) {
                    try {
                        // The segment is all digits but can still be too large for an int, for
                        // example 2147483648, which Integer.parseInt rejects; that failure is
                        // reported as an invalid URI.
                        int athleteId = Integer.parseInt(athleteIdOne);
                        c = mRepository.getActivities(athleteId, ListMode.ONE);
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException("Invalid URI: " + uri);
                    }
                    break;
                }
                // Reached when the last path segment is null or empty.
                throw new IllegalArgumentException("Invalid URI: " + uri);
            case ALL_FEED:
                String athleteIdAll = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(athleteIdAll)) {
                    try {
                        int athleteId = Integer.parseInt(athleteIdAll);
                        c = mRepository.getActivities(athleteId, ListMode.ALL);
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException("Invalid URI: " + uri);
                    }
                    break;
                }
                throw new IllegalArgumentException("Invalid URI: " + uri);
            case CLUB_FEED:
                String athleteIdClub = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(athleteIdClub)) {
                    try {
                        int athleteId = Integer.parseInt(athleteIdClub);
                        c = mRepository.getActivities(athleteId, ListMode.CLUB);
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException("Invalid URI: " + uri);
                    }
                    break;
                }
                throw new IllegalArgumentException("Invalid URI: " + uri);
            // The dummy path and every unmatched URI are answered with ListMode.ALL and athlete id
            // -1; projection, selection, selection arguments and sort order are ignored in every
            // branch.
            case DUMMY_FEED:
            default:
                // All other URIs return all activities.
                c = mRepository.getActivities(-1, ListMode.ALL);
                break;
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are refused for every URI, so callers can only query through this provider.
        throw new UnsupportedOperationException("Activities should only be inserted by Gateway");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Activities should only be deleted by Gateway");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Activities should only be updated by Gateway");
    }
}
