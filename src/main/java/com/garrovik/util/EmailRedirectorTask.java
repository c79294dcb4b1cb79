/*
 * Turns a URL that may sit behind a redirect into the matching in-app screen, working on the
 * AsyncTask background thread. doInBackground passes the URIs to resolveRedirect. That method asks
 * the Gateway for the target URL and picks an explicit Intent from the first path segment:
 * athletes, segment_efforts, an activity kind, or segments. Any other path falls back to an
 * ACTION_VIEW intent. Unless the task is cancelled, the host activity is finished afterwards, even
 * when no URL came back.
 */
package com.garrovik.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.garrovik.ActivityActivity;
import com.garrovik.CommentsActivity;
import com.garrovik.SegmentActivity;
import com.garrovik.data.ActivityType;
import com.garrovik.BaseStravaApplication;
import com.garrovik.SherlockBaseLiveActivity;
import com.garrovik.persistence.Gateway;

import java.util.List;

public class EmailRedirectorTask extends AsyncTask<Uri, Void, Void> {
    private final Activity activity;
    private final Gateway gateway;
    private final boolean followRedirects;

    @Override
    protected Void doInBackground(Uri... params) {
        return resolveRedirect(params);
    }

    /**
     * First path segments that are handled as activity pages and parsed for a numeric id.
     */
    private static List<String> activityPaths = com.google.common.collect.ImmutableList.of("activities", "rides", "runs",
            "walks", "hikes");

    public EmailRedirectorTask(Activity activity, Gateway gateway, boolean followRedirects) {
        super();
        this.activity = activity;
        this.gateway = gateway;
        this.followRedirects = followRedirects;
    }

    /**
     * Only rawUri[0] is read, and the host must be a SherlockBaseLiveActivity because of the cast below.
     */
    protected Void resolveRedirect(Uri... rawUri) {
        if (!isCancelled()) {
            // An empty or null result skips intent building entirely; the host activity is then
            // only finished.
            String url = gateway.getUrlUnderRedirect(rawUri[0].toString());

            AppLog.verbose("EmailRedirectorTask", url);

            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                List<String> pathSegments = uri.getPathSegments();

                final BaseStravaApplication app = ((SherlockBaseLiveActivity)activity).getStravaApp();
                Intent intent = null;

                // Example: for /athletes/123/follows the segments are [athletes, 123, follows],
                // which opens the home activity with no extra. For /athletes/123 the home activity
                // gets athleteId from the URL. A logged-out user matches no later branch for
                // athletes paths and gets ACTION_VIEW.
                if (app.isLoggedIn() && pathSegments.size() > 1 && pathSegments.get(0).equals("athletes")) {
                    if (pathSegments.size() > 2 && pathSegments.get(2).equals("follows")) {
                        intent = new Intent(activity, app.getHomeActivityClass());
                    } else {
                        int athleteId = ActivityUtils.parseIdFromUri(Uri.parse(url));
                        intent = new Intent(activity, app.getHomeActivityClass());
                        intent.putExtra("athleteId", athleteId);
                    }
                } else if (pathSegments.size() > 1 && pathSegments.get(0).equals("segment_efforts")) {
                    // A segment effort link is resolved a second time, but intent stays null. So
                    // the fallback opens ACTION_VIEW on the second target, or on the first URL if
                    // the second lookup returned nothing.
                    url = gateway.getUrlUnderRedirect(url);
                    if (!TextUtils.isEmpty(url)) {
                        uri = Uri.parse(url);
                    }
                } else if (pathSegments.size() > 0 && activityPaths.contains(pathSegments.get(0))) {
                    final int rideId = ActivityUtils.parseIdFromUri(uri);
                    // A negative id leaves intent null, so the link falls through to ACTION_VIEW.
                    // Example: /rides/42#comments opens CommentsActivity with rideId 42.
                    if (rideId >= 0) {
                        // The check searches the whole URL string for the fragment, not just the
                        // last path segment.
                        if (url.contains("#comments")) {
                            intent = new Intent(activity, CommentsActivity.class);
                        } else {
                            intent = new Intent(activity, ActivityActivity.class);
                            // rideType is set to RIDE for every entry in activityPaths, runs and
                            // walks included.
                            intent.putExtra("rideType", ActivityType.RIDE.getKey());
                        }

                        intent.putExtra("rideId", rideId);
                    }
                } else if (pathSegments.size() > 1 && pathSegments.get(0).equals("segments")) {
                    // SegmentActivity receives the whole resolved URI as its data rather than a
                    // parsed id.
                    intent = new Intent(activity, SegmentActivity.class);
                    intent.setData(uri);
                }

                if (intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }

                // Cancellation is checked again because the gateway calls above can take a while;
                // a task cancelled meanwhile starts nothing.
                if (!isCancelled()) {
                    activity.startActivity(intent);
                }
            }

            if (!isCancelled()) {
                activity.finish();
            }
        }
        return null;
    }
}
