/*
 * Static helpers shared by the app's screens: a logout chain that restarts at the splash screen
 * and passes result code 2001 up through finishing activities, network and service checks, avatar
 * loading, intent builders for sharing, email, the store and maps, keyboard, animation and
 * screen-density helpers, and binders that fill premium-upsell and empty-feed layouts. The only
 * stored value is the parsed mailto URI. Avatar loading keeps its pending callback in each image
 * view's tag, so a later call on the same view can clear it. The logout chain only moves through
 * activities whose onActivityResult hands its result to handleActivityResult.
 */
package com.garrovik.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handlerexploit.prime.widgets.RemoteImageView;
import com.garrovik.SplashActivity;
import com.garrovik.StravaApplication;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.ActivityType;
import com.garrovik.data.Athlete;
import com.garrovik.data.BasicContact;
import com.garrovik.data.Challenge;
import com.garrovik.data.Segment;
import com.garrovik.data.User;
import com.garrovik.run.R;
import com.garrovik.service.StravaUploadService;
import com.garrovik.ui.ImageViewBitmapCallback;

import java.util.List;

public class ActivityUtils {

    /**
     * Bare mailto URI with no recipient, parsed once and reused by createEmailAthleteIntent, so
     * only email apps answer the SENDTO intent and the user fills in the address.
     */
    private static final Uri mailtoUri = Uri.parse("mailto:");

    /**
     * Any other result code is only logged. 2001 makes this activity finish too, which carries the
     * logout one level further up the back stack.
     */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AppLog.verbose("ActivityUtils", "ActivityUtils.onActivityResult activityClass:" + (activity != null ? activity.getClass().getName() : null) + ", requestCode " + requestCode + ", resultCode: " + resultCode + ", data: " + data);

        // 2001 is the logout result code
        if (resultCode == 2001) {
            AppLog.verbose("ActivityUtils", "Finishing activity because of logout result from a child ");
            finishForLogout(activity);
        }
    }

    /**
     * Starts SplashActivity, sets 2001 as the result of the parent if there is one, otherwise of
     * this activity, and then finishes. Whoever receives that result sees 2001 in its own
     * handleActivityResult and repeats these steps. The activity must be non-null.
     */
    public static void finishForLogout(Activity activity) {
        Activity parentActivity = activity.getParent();

        AppLog.verbose("ActivityUtils", "Restarting strava app from activity because of logout request");
        activity.startActivity(new Intent(activity, SplashActivity.class));

        AppLog.verbose("ActivityUtils", "Finishing activity " + activity.getClass().getName() + " because of logout request");

        // When the activity is embedded in a parent, the code is set on the parent, so it travels
        // with the parent's result instead.
        if (parentActivity == null) {
            activity.setResult(2001);
        } else {
            parentActivity.setResult(2001);
        }

        activity.finish();
    }

    public static void logout(Activity activity, String message) {
        // Checking the login flag first means a second logout request after the session has
        // already ended shows no dialog.
        if (((StravaApplication) activity.getApplication()).isLoggedIn()) {
            AppLog.verbose("ActivityUtils", "ActivityUtils.logout");
            showLogoutDialog(activity, message);
        } else {
            AppLog.verbose("ActivityUtils", "ActivityUtils.logout not proceeding because already logged out");
        }
    }

    private static void showLogoutDialog(Activity activity, String message) {
        // A null message falls back to the not_logged_in string. The dialog is not cancelable, so
        // the back key cannot dismiss it, and the neutral button, handled by LogoutClickListener,
        // is the only way out.
        if (message == null) {
            message = activity.getString(R.string.not_logged_in);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setCancelable(false)
                .setNeutralButton(activity.getResources().getString(R.string.ok), new LogoutClickListener(activity));
        builder.create().show();
    }

    public static boolean isNetworkAvailable(Context context) {
        return ActivityUtils.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    public static boolean isNetworkAvailable(ConnectivityManager cm) {
        // Needs an active network that is both available and connected. With no active network,
        // getActiveNetworkInfo returns null and the result is false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected());
    }

    /**
     * @param context The current context
     * @return True if the upload service is running; false otherwise
     */
    public static boolean isUploadServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every running service rather than a capped sample. Each one's
        // class name is compared with the fully qualified name of StravaUploadService.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (StravaUploadService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    public static void setupAvatarBadge(final Activity parentActivity, final View view, final Athlete athlete) {
        final RemoteImageView rivBadge = (RemoteImageView) view.findViewById(R.id.avatar_badge_image);
        // Three cases: an empty profile URL or no network shows the map drawable, the literal path
        // avatar/athlete/medium.png shows the bundled avatar, and any other value loads the URL.
        // Unlike loadAvatar, no callback is kept in the view's tag. The athlete must be non-null.
        if (TextUtils.isEmpty(athlete.getProfileMedium()) || !isNetworkAvailable(parentActivity)) {
            rivBadge.setImageResource(R.drawable.map);
        } else if ("avatar/athlete/medium.png".equals(athlete.getProfileMedium())) {
            rivBadge.setImageResource(R.drawable.avatar);
        } else {
            rivBadge.setImageURL(athlete.getProfileMedium());
        }

        final FrameLayout llBadge = (FrameLayout) view.findViewById(R.id.avatar_badge_panel);
        llBadge.setOnClickListener(new AthleteClickListener(parentActivity, athlete));
    }

    /**
     * Utility method for easily loading an avatar into an image view
     *
     * @param context the context in which the avatar is loaded
     * @param imageView the image view to load it into
     * @param athlete the athlete to load the avatar for
     */
    public static void loadAvatar(Context context, RemoteImageView imageView, Athlete athlete) {
        if (imageView == null || athlete == null) {
            return;
        }
        // Forwards to the BasicContact overload, which does the loading.
        loadAvatar(context, imageView, (BasicContact) athlete);
    }

    /**
     * Utility method for easily loading an avatar into an image view
     *
     * @param context          the context in which the avatar is loaded
     * @param imageView        the image view to load it into
     * @param contact          the contact to load the avatar for
     */
    public static void loadAvatar(Context context, RemoteImageView imageView, BasicContact contact) {
        if (imageView == null || contact == null) {
            return;
        }

        // Show the default avatar and drop any pending load for this view
        imageView.setImageResource(R.drawable.avatar);
        // An earlier load on the same view left its ImageViewBitmapCallback in the tag. It is
        // cleared and the tag is reset before any new request starts. The tag must hold only such
        // a callback or null, or this cast throws ClassCastException.
        ImageViewBitmapCallback oldCallback = (ImageViewBitmapCallback) imageView.getTag();
        if (oldCallback != null) {
            oldCallback.clear();
            imageView.setTag(null);
        }

        String url = contact.getProfileMedium();
        // Uses the same skip rules as setupAvatarBadge: an empty URL, no network or the default
        // path keep the bundled avatar set above. Otherwise the new callback is stored in the tag
        // before the request, so the next call on this view can find and clear it.
        if (!TextUtils.isEmpty(url) && isNetworkAvailable(context) && !"avatar/athlete/medium.png".equals(url)) {
            ImageViewBitmapCallback callback = new ImageViewBitmapCallback(imageView);
            imageView.setTag(callback);
            com.handlerexploit.prime.utils.ImageManager.getInstance(context).get(url, callback);
        }
    }

    public static Intent createShareActivityIntent(Resources resources, int activityType, ActivityType type, double distance) {
        // Subject and text come from DateFormatter using the type and distance. The plain-text
        // ACTION_SEND intent lets the user pick any sharing app.
        String subject = DateFormatter.getShareSubject(resources, type, distance);
        String activity = DateFormatter.getShareText(resources, type, distance, activityType);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, activity);
        return intent;
    }

    public static Intent createShareChallengeIntent(Resources resources, Challenge challenge, boolean joinedChallenge) {
        // The body string depends on whether the user joined. challenge_share_uri is first filled
        // with the challenge URL, and that link, together with the challenge name, then fills the
        // body.
        int bodyId = (joinedChallenge) ? R.string.challenge_share_joined_body : R.string.challenge_share_body;
        String subject = resources.getString(R.string.challenge_share_subject);
        String url = resources.getString(R.string.challenge_share_uri, challenge.getUrl());
        String body = resources.getString(bodyId, challenge.getName(), url);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    public static Intent createShareSegmentIntent(Resources resources, Segment segment) {
        // The segment name goes into both subject and body, and the segment id builds the link
        // embedded in the body.
        String subject = resources.getString(R.string.segment_share_subject, segment.getName());
        String url = resources.getString(R.string.segment_share_uri, segment.getId());
        String body = resources.getString(R.string.segment_share_body, segment.getName(), url);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    public static Intent createEmailAthleteIntent(Resources resources, Athlete athlete) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, ActivityUtils.mailtoUri);
        // The invite template is a format string filled with the athlete's first name and id, in
        // that order. It is then parsed as HTML, so EXTRA_TEXT carries styled text rather than raw
        // tags.
        String body = FileUtils.getInviteEmailBodyTemplate(resources);
        body = String.format(body, athlete.getFirstname(), athlete.getId().toString());
        intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.athlete_search_email_subject, athlete.getFullname()));
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        return intent;
    }

    /**
     * Rips the ID out of a segment or challenge URL
     *
     * @param uri the URI to parse
     * @return the ID
     */
    public static int parseIdFromUri(Uri uri) {
        // Integer.MIN_VALUE is the failure value for a null URI, a path without exactly two
        // segments, or a non-numeric id.
        int id = Integer.MIN_VALUE;

        if (uri != null) {
            List<String> segments = uri.getPathSegments();
            if (segments != null && segments.size() == 2) {
                try {
                    String idString = segments.get(1);
                    // Only the text after the last hyphen is parsed, so slug-style segments work:
                    // /segments/hill-climb-1234 gives 1234, and /segments/1234 also gives 1234. A
                    // segment such as hill-climb- leaves an empty string and ends in the catch.
                    int index = idString.lastIndexOf("-");
                    if (index != -1) {
                        idString = idString.substring(index + 1);
                    }
                    id = Integer.parseInt(idString);
                } catch (NumberFormatException e) {
                    // Just return invalid id for parsing errors
                }
            }
        }

        return id;
    }

    public static Animation slideInTopAnimation(Context context) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
        // The 400 ms set here overrides whatever duration the animation resource declares;
        // slideOutTopAnimation does the same.
        anim.setDuration(400);
        return anim;
    }

    public static Animation slideOutTopAnimation(Context context) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);
        anim.setDuration(400);
        return anim;
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The view's window token identifies which window's keyboard to close. Flag 0 closes it
        // however it was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * @param res the resource to use
     * @return true if we are on a device with a low density screen; false otherwise
     */
    public static boolean isLowDensityScreen(Resources res) {
        DisplayMetrics outMetrics = res.getDisplayMetrics();

        int densityDpi = outMetrics.densityDpi;
        // True when densityDpi is at most DENSITY_MEDIUM (160) or the screen_small resource is
        // true. For example, a 240 dpi device returns false unless that resource says otherwise.
        boolean large = res.getBoolean(R.bool.screen_small);

        return densityDpi <= DisplayMetrics.DENSITY_MEDIUM || large;
    }

    /**
     * @param res the resource to use
     * @return true if we are on a device with a medium or lower density screen; false otherwise
     */
    public static boolean isMidDensityScreen(Resources res) {
        DisplayMetrics outMetrics = res.getDisplayMetrics();

        int densityDpi = outMetrics.densityDpi;
        // Same test with DENSITY_HIGH (240) as the limit: a 240 dpi device returns true and a 320
        // dpi device returns false, unless screen_small is true.
        boolean large = res.getBoolean(R.bool.screen_small);

        return densityDpi <= DisplayMetrics.DENSITY_HIGH || large;
    }

    /**
     * Opens the store listing of the given package. Without a store app nothing opens.
     */
    public static void openStoreListing(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No app on this device can open the store listing.
        }
    }

    /**
     * Open Google Maps with directions
     */
    public static void openDirectionsInMaps(Activity activity, String type, double lat, double lon) {
        ActivityType activityType = ActivityType.getTypeFromKey(type);
        // The activity type key chooses the letter passed as the first argument of
        // segment_directions_uri: ride types get b and all others get w. lat and lon fill the next
        // two arguments.
        String mapType = (activityType.isRideType()) ? "b" : "w";

        String url = activity.getResources().getString(R.string.segment_directions_uri, mapType, lat, lon);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // The explicit Maps component means no chooser appears and no other app can take the
        // intent, so a missing Maps app lands in the catch and shows a toast.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "You need Google Maps installed for directions", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the dialog without showing it, so the caller must call show. Only the positive
     * button runs the given listener; Cancel has no listener and just closes the dialog.
     */
    public static AlertDialog createFacebookShareDialog(Context context, String activityName, DialogInterface.OnClickListener listener) {
        // Prepare alert dialog
        return new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.activity_share_dialog_facebook_message, activityName))
                .setTitle(context.getString(R.string.activity_share_dialog_facebook_title))
                .setPositiveButton(R.string.activity_share_dialog_facebook_post, listener)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /*
     * Binds view for user upsell to existing empty layout view placeholder
     */
    public static void bindNeedPremiumView(View viewToInflate, Context context, User user, int needPremiumTextId, int hopeTextId, int upsellPrice, TrackingEvent dialogEvent, String experimentGroup, int backgroundImage) {
        ((TextView) viewToInflate.findViewById(R.id.activity_need_premium_text)).setText(needPremiumTextId);

        // -1 or lower means no image, so the layout's own image stays; hopeTextId uses the same
        // sentinel below.
        if (backgroundImage > -1) {
            ((ImageView) viewToInflate.findViewById(R.id.activity_need_premium_image)).setImageResource(backgroundImage);
        }

        TextView imageTextOverlay = (TextView) viewToInflate.findViewById(R.id.activity_need_premium_image_text_overlay);

        // Three cases: hope text requested but no overlay view in the layout only logs a warning,
        // both present shows the text, and an overlay without text is hidden.
        if (imageTextOverlay == null && hopeTextId > -1) {
            AppLog.warn("ActivityUtils", "Was provided with imageOverlayText but no imageTextOverlay view found");
        } else if (imageTextOverlay != null && hopeTextId > -1) {
            imageTextOverlay.setVisibility(View.VISIBLE);
            imageTextOverlay.setText(hopeTextId);
        } else if (imageTextOverlay != null) {
            imageTextOverlay.setVisibility(View.GONE);
        }

        Button learnMoreLink = (Button) viewToInflate.findViewById(R.id.activity_need_premium_button);
        // While a premium purchase is in progress, the button shows the processing text, is made
        // unclickable and gets no new listener. Otherwise it shows learn-more with a
        // PremiumClickListener carrying the event, experiment group and price.
        if (user.isPremiumPurchaseInitiated()) {
            learnMoreLink.setClickable(false);
            learnMoreLink.setText(R.string.activity_need_premium_processing);
        } else {
            learnMoreLink.setClickable(true);
            learnMoreLink.setText(R.string.activity_need_premium_learn_more);
            learnMoreLink.setOnClickListener(new PremiumClickListener(dialogEvent, experimentGroup, context, upsellPrice));
        }
    }

    public static void showFeedEmptyState(View emptyState, Resources res, int titleResId, int bodyResId, int imageResId) {
        // The shorter overloads pass a null title scope, -1 for each absent button and null
        // listeners. All of them end in the String-title version.
        ActivityUtils.showFeedEmptyState(emptyState, res, titleResId, null, bodyResId, imageResId, -1, null, -1, null);
    }

    public static void showFeedEmptyState(View emptyState, Resources res, int titleResId, int bodyResId, int imageResId, int buttonResId, View.OnClickListener buttonListener) {
        ActivityUtils.showFeedEmptyState(emptyState, res, titleResId, null, bodyResId, imageResId, buttonResId, buttonListener, -1, null);
    }

    public static void showFeedEmptyState(View emptyState, Resources res, int titleResId, int bodyResId, int imageResId, int buttonResId0, View.OnClickListener buttonListener0, int buttonResId1, View.OnClickListener buttonListener1) {
        ActivityUtils.showFeedEmptyState(emptyState, res, titleResId, null, bodyResId, imageResId, buttonResId0, buttonListener0, buttonResId1, buttonListener1);
    }

    public static void showFeedEmptyState(View emptyState, Resources res, int titleResId, String titleScope, int bodyResId, int imageResId, int buttonResId0, View.OnClickListener buttonListener0, int buttonResId1, View.OnClickListener buttonListener1) {
        // An empty or null scope uses the title as is; otherwise the scope fills the title's
        // format argument.
        String title = TextUtils.isEmpty(titleScope) ? res.getString(titleResId) : res.getString(titleResId, titleScope);
        ActivityUtils.showFeedEmptyState(emptyState, title, bodyResId, imageResId, buttonResId0, buttonListener0, buttonResId1, buttonListener1);
    }

    public static void showFeedEmptyState(View emptyState, String title, int bodyResId, int imageResId, int buttonResId0, View.OnClickListener buttonListener0, int buttonResId1, View.OnClickListener buttonListener1) {
        ((TextView) emptyState.findViewById(R.id.feed_empty_title)).setText(title);
        ((TextView) emptyState.findViewById(R.id.feed_empty_body)).setText(bodyResId);
        ((ImageView) emptyState.findViewById(R.id.feed_empty_image)).setImageResource(imageResId);

        // -1 hides the button. A real id sets the text and listener and forces VISIBLE, because a
        // reused empty-state view may still have the button hidden from an earlier call.
        if (buttonResId0 == -1) {
            emptyState.findViewById(R.id.feed_empty_button_0).setVisibility(View.GONE);
        } else {
            TextView button = (TextView) emptyState.findViewById(R.id.feed_empty_button_0);
            button.setText(buttonResId0);
            button.setOnClickListener(buttonListener0);
            button.setVisibility(View.VISIBLE);
        }

        if (buttonResId1 == -1) {
            emptyState.findViewById(R.id.feed_empty_button_1).setVisibility(View.GONE);
        } else {
            TextView button = (TextView) emptyState.findViewById(R.id.feed_empty_button_1);
            button.setText(buttonResId1);
            button.setOnClickListener(buttonListener1);
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan that calls equals on each element, so every element must be non-null. A null
     * target matches nothing, and an empty array returns false.
     */
    public static <T> boolean containsItem(T[] arr, T targetValue) {
        for (T s : arr) {
            if (s.equals(targetValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first walk that enables or disables every descendant. The group passed in keeps its
     * own state, and a null group does nothing.
     */
    public static void setEnabledRecursive(ViewGroup viewGroup, boolean enabled) {
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                child.setEnabled(enabled);
                if (child instanceof ViewGroup) {
                    setEnabledRecursive((ViewGroup) child, enabled);
                }
            }
        }
    }
}
