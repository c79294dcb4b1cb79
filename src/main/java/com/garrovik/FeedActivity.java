/*
 * Hosts the feed screen: a ViewPager of three activity lists, two tab groups that mirror the
 * pager, a prompt area, a premium renewal notice, a notification badge and a banner for unsynced
 * uploads. Most of the state is driven by onResume. It reads the cached athlete, chooses between
 * the club tab group and the plain tab group, starts uploads, syncs notifications and registers
 * two broadcast receivers, which onPause must unregister. The fragment on each page is reached by
 * its index through the adapter, so all work on the lists (refresh, scroll listeners, sharing)
 * loops over indices 0 to 2. Gateway results come back through DetachableResultReceivers whose
 * targets are set in onResume and cleared in onPause.
 */
package com.garrovik;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewkit.util.DisplayUtils;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.Athlete;
import com.garrovik.data.StravaNotification;
import com.garrovik.data.StravaNotifications;
import com.garrovik.data.User;
import com.garrovik.notification.PushNotificationManager;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.GatewayResultHandler;
import com.garrovik.run.R;
import com.garrovik.service.StravaUploadService;
import com.garrovik.ui.ActivitiesListFragment;
import com.garrovik.ui.ActivityLaunchListener;
import com.garrovik.ui.DialogPanel;
import com.garrovik.ui.ListLoadListener;
import com.garrovik.ui.LiveFriendsFragment;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;
import com.garrovik.ui.StravaTabGroup;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.ClockProvider;
import com.garrovik.util.DateFormatter;

import java.util.Calendar;

/**
 * Implements SaveListener through onDone and ListLoadListener through showLoading and
 * showLoadResult.
 */
public class FeedActivity extends DialogActivity implements SaveListener, ListLoadListener {
	
	/**
	 * Only one of the two tab groups is visible at a time. onResume picks it through hasClubs, and
	 * one FeedTabListener serves both groups.
	 */
	StravaTabGroup feedTabs;
	StravaTabGroup clubsTabs;
	private FeedPagerAdapter pagerAdapter;
	DialogPanel dialogPanel;
	private TextView notificationCountView;
	/**
	 * This receiver's target is set in onResume and cleared in onPause. markReadReceiver gets a
	 * new FeedMarkReadTask as its target for each mark-read request.
	 */
	private DetachableResultReceiver notificationsReceiver;
	private DetachableResultReceiver markReadReceiver;
	
	ViewPager pager;
	// Displayed or remembered if necessary
	private Athlete athlete = null;
	// Keep track of refreshing activity to as to ignore results
	private DetachableResultReceiver athleteReceiver;

	/**
	 * Both fields are final, so the constructor builds them. onResume registers the receiver and
	 * onPause unregisters it.
	 */
	private final IntentFilter activitiesUpdatedFilter;
	private final BroadcastReceiver activitiesUpdatedReceiver;
	
	// Accessors for the helper classes of this activity
	static void access$2100(FeedActivity activity, View view) {
		activity.hideView(view);
	}

	static void access$2200(FeedActivity activity, StravaNotifications notifications) {
		activity.updateNotificationBadge(notifications);
	}

	static void access$2300(FeedActivity activity, boolean animated) {
		activity.showExpirationNotice(animated);
	}

	static boolean access$2400(FeedActivity activity, boolean isPremium, Long premiumExpirationDate) {
		return activity.isPremiumNoticeDue(isPremium, premiumExpirationDate);
	}
	
	/**
	 * Counts the notifications whose isRead is false and shows the count with no decimals. A null
	 * argument shows 0, and syncNotifications uses that to clear the badge. Example: five
	 * notifications with two unread show "2". The method does nothing until onPrepareOptionsMenu
	 * has found the count view.
	 */
	void updateNotificationBadge(StravaNotifications stravaNotifications) {
		if (notificationCountView != null) {
			int count = 0;
			if (stravaNotifications != null) {
				StravaNotification[] notifications = stravaNotifications.getNotifications();
				for (StravaNotification notification : notifications) {
					if (!notification.isRead()) {
						count += 1;
					}
				}
			}
			
			notificationCountView.setText(DateFormatter.formatNumber(count, 0));
		}
		
	}

	/**
	 * Reset to -1 in onResume after the notice is shown from cached data.
	 */
	long expirationNoticeTime = -1;
	
	/**
	 * The refresh button UI in the ActionBar.
	 */
	private MenuItem refreshItem;	

	/**
	 * The filter and the receiver are final fields, so they are created here, before any lifecycle
	 * call can register them.
	 */
	public FeedActivity() {
		// Received whenever activities are updated in the cache
		activitiesUpdatedFilter = new IntentFilter("com.garrovik.ActivitiesUpdated");
		activitiesUpdatedReceiver = new FeedRefreshReceiver(this);
	}
	
	/**
	 * onStop detaches this only when it is non-null.
	 */
	private net.hockeyapp.android.CheckUpdateTask updateManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.feed);
		pager = (ViewPager) findViewById(R.id.feed_pager);
		// There will be at most three pages including the current one
		pager.setOffscreenPageLimit(2);
		// The gap between pages is 10 pixels.
		pager.setPageMargin(10);
		
		pagerAdapter = new FeedPagerAdapter(this);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new FeedPageChangeListener(this));
		
		trackEvent(TrackingEvent.ACTIVITIES_FOLLOWING);
		
		// Set up tab selection
		feedTabs = (StravaTabGroup) findViewById(R.id.feed_radio_group);
		clubsTabs = (StravaTabGroup) findViewById(R.id.feed_clubs_radio_group);
		
		// The same listener instance serves both tab groups, so page selection behaves the same
		// whichever group is visible.
		FeedTabListener tabListener = new FeedTabListener(this);
		feedTabs.setOnCheckedChangeListener(tabListener);
		clubsTabs.setOnCheckedChangeListener(tabListener);
		
		// The panel for prompts for e.g. uploading
		dialogPanel = (DialogPanel) findViewById(R.id.feed_dialog_panel);

		// Detachable result receivers for asynchronous callbacks
		Handler handler = new Handler();
		// Handlers created here bind to the UI thread's looper, so gateway callbacks are delivered
		// on the main thread. The athlete receiver gets its own Handler.
		notificationsReceiver = new DetachableResultReceiver(handler);
		markReadReceiver = new DetachableResultReceiver(handler);
		athleteReceiver = new DetachableResultReceiver(new Handler());
		
		if (getStravaApp().getUser().isLoggedIn()) {
		}
	}
	
	@Override
	public DialogPanel getDialogPanel() {
		return dialogPanel;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Refresh the app indicator in case the user logged in
		NavigationUtils.setupActionBar(getSupportActionBar(), NavTab.ACTIVITY, getStravaApp(), this);
		NavigationUtils.selectTab(getSupportActionBar(), NavTab.ACTIVITY);
		getStravaApp().setCurrentTab(NavTab.ACTIVITY);
		
		// Logged-in path: cached athlete, tabs, uploads, prompts and notifications.
		if (getStravaApp().isLoggedIn()) {
			// The target is set before getAthlete so that a result delivered later can reach the
			// premium check callback.
			athleteReceiver.setTarget(new FeedPremiumCheckCallback(this));
			// Fetch from cache the users's metadata
			athlete = getStravaApp().getGateway().getAthlete(
				getStravaApp().getUser(), athleteReceiver, false);

			// If the cached data is newer than 6 hours and the notice is due, show it right away
			if (athlete != null && 
				ClockProvider.getClock().currentTimeMillis() - athlete.getUpdatedAt() < (long) 6 * 60 * 60 * 1000 && 
					isPremiumNoticeDue(athlete.isPremium(), athlete.getPremiumExpirationDate())) {
				
				// don't want result concurrently changing athlete
				athleteReceiver.clearTarget();
				// The notice is shown without the slide-in because the screen is only just
				// appearing. The age limit works out to 6 * 60 * 60 * 1000 = 21,600,000 ms, and
				// the long cast keeps that product in long arithmetic.
				showExpirationNotice(false);
				expirationNoticeTime  = -1;
			}
			// setCheckedTab matches the visible group to the pager's current page, so the tab
			// stays correct after returning to this screen.
			if (hasClubs()) {
				feedTabs.setVisibility(View.GONE);
				clubsTabs.setVisibility(View.VISIBLE);
				clubsTabs.setCheckedTab(pager.getCurrentItem());
			} else {
				feedTabs.setVisibility(View.VISIBLE);
				clubsTabs.setVisibility(View.GONE);
				feedTabs.setCheckedTab(pager.getCurrentItem());
			}
			pager.setVisibility(View.VISIBLE);
			// The upload service sets this static flag. showUploadFailure resets it, so each
			// failure is reported only once.
			if (StravaUploadService.unknownErrorOccurred) {
				showUploadFailure();
			}
			
			startUploadIfNeeded();
			setEmptyViewVisible(false);
			// The adapter shows its extra tab only when the athlete has at least one club.
			pagerAdapter.setShowsExtraTab(hasClubs());

			if (getStravaApp().getUser().shouldShowFriendAwareness()) {
				showFriendAwareness();
			}
			
			// The target is attached before syncNotifications starts a gateway request, so the
			// response reaches notificationsCallback.
			notificationsReceiver.setTarget(notificationsCallback);
			syncNotifications();
		} else {
			// Hide the feed tabs and pager contents
			feedTabs.setVisibility(View.GONE);			
			clubsTabs.setVisibility(View.GONE);
			pager.setVisibility(View.GONE);
			// Hide live feed and following lists and show the splash image
			View empty = setEmptyViewVisible(true);
			// Show message specifically about unsynced activities
			
			int unsyncedCount = getStravaApp().getGateway().getFinishedUnsyncedActivities().size();
			// With no unsynced activities the empty state offers two buttons, record and signup.
			// Otherwise the title is a plural built from the count (for example, 2 selects the
			// quantity form for 2 and puts 2 into the text), and only the signup action is passed,
			// with -1 and null in the second button slots.
			if (unsyncedCount == 0) {
				ActivityUtils.showFeedEmptyState(empty, getResources(), 
					R.string.feed_empty_logged_out_title, R.string.feed_empty_logged_out_body, 
					R.drawable.feed_empty_logged_out, R.string.feed_empty_record_cta, 
					new FeedRecordClickListener(this), R.string.feed_empty_logged_out_cta, 
					new ActivityLaunchListener(this, SignupActivity.class));
			} else {
				String title = getResources()
					.getQuantityString(R.plurals.feed_empty_logged_out_title_unsynced, unsyncedCount, unsyncedCount);
				
				ActivityUtils.showFeedEmptyState(empty, title, R.string.feed_empty_logged_out_body,
					R.drawable.feed_empty_logged_out_unsynced, R.string.feed_empty_logged_out_cta, 
					new ActivityLaunchListener(this, SignupActivity.class), -1, null);
			}
		}
		
		// Refreshes all ActivitiesListFragments with possible new user and club
		refreshFragmentLists();

		// Show any pending loading indicators
		if (isAnyListLoading()) {
			// Reflects lists that are still loading from before the pause. hideLoading also
			// restores the refresh item.
			showLoadingIndicator();
		} else {
			hideLoading();
		}
		
		// Show any unsynced activities
		updateUnsyncedView();
		
		// Must stay paired with onPause. Unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		registerReceiver(activitiesUpdatedReceiver, activitiesUpdatedFilter);
		registerReceiver(uploadFinishedReceiver, uploadFinishedFilter);
		
		// Opens page 1 when the launching intent asks for the user's own activities.
		if (getIntent().getBooleanExtra("showUsersActivities", false)) {
			pager.setCurrentItem(1);
		}
	}

	
	// Masks the request code down to its lower 16 bits
	private static final int START_ACTIVITY_MASK = 0xffff;
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Mirrors the registrations made in onResume.
		unregisterReceiver(activitiesUpdatedReceiver);
		unregisterReceiver(uploadFinishedReceiver);
		if (getStravaApp().getUser().isLoggedIn()) {
			// Detaches the notification target only on the path where onResume attached it.
			notificationsReceiver.clearTarget();
		}
		
		// Cleared whatever the login state, so that an athlete result arriving while paused is not
		// handed to the callback.
		athleteReceiver.clearTarget();		
	}
	
	@Override
	protected void onStop() {
		if (updateManager != null) {
			updateManager.detach();
		}
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the lower 16 bits are compared, so request codes carrying extra high bits still
		// match. Example: 0x107D2 & 0xffff = 0x07D2 = 2002.
		switch (requestCode & START_ACTIVITY_MASK) {
			case 2002:
				if (canShowRatePrompt()) {
					showRatePrompt();
				}
				break;
			case ActivityActivity.REQUEST_CODE_REPOST_FACEBOOK:
				// Each of the three lists is told about the repost result.
				for (int i=0; i < 3; i++) {
					ActivitiesListFragment fragment = 
						(ActivitiesListFragment) pagerAdapter.instantiateItem(pager, i);
					
					fragment.shareToFacebook(false);
				}
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The notifications item exists only for a logged-in app. onPrepareOptionsMenu depends on
		// this when it looks the item up.
		if (getStravaApp().isLoggedIn()) {
			getSupportMenuInflater().inflate(R.menu.notifications_menu_additions, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Registered and unregistered together with activitiesUpdatedReceiver.
	 */
	private final IntentFilter uploadFinishedFilter = new IntentFilter("com.garrovik.upload_service_finished");
	private final BroadcastReceiver uploadFinishedReceiver = new UploadStateReceiver(this);
	/**
	 * Shows the error once and then clears the service's static flag, so the next resume does not
	 * show it again.
	 */
	final void showUploadFailure() {
		dialogPanel.showError(R.string.feed_upload_failure_title, 
			R.string.feed_upload_failure_msg);
		StravaUploadService.unknownErrorOccurred = false;
	}
	
	/**
	 * Shows the "empty" view. The view is a placeholder displayed when there
	 * is no data.
	 */
	private View setEmptyViewVisible(boolean visible) {
		// Returns the view so that callers can fill in the empty-state content.
		View empty = findViewById(R.id.feed_empty);
		if (visible) {
			empty.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.GONE);
		}
				
		return empty;
	}
	
	/**
	 * Starts the upload service only when the network is up and at least one finished activity is
	 * unsynced.
	 */
	private void startUploadIfNeeded() {
	    // Only upload if there are activities to be uploaded.
	    if (ActivityUtils.isNetworkAvailable(this) && 
	    	getStravaApp().getGateway().getFinishedUnsyncedActivities().size() > 0) {
	    	startService(new Intent(this, StravaUploadService.class));
	    }
    }

	/**
	 * Returns true if the user has qualified activities, has achievements
	 * and has not been prompted to give a rating or has not rated yet.
	 */
	private boolean canShowRatePrompt() {
		// Needs at least two qualified activities, no earlier prompt or rating, and at least one
		// achievement.
		User user = getStravaApp().getUser();
		return user.getNumQualifiedActivities() >= 2 &&
			!user.hasBeenPromptedToRateOrHasRated() && userHasAchievements();
    }
	
	private boolean userHasAchievements() {
		return getStravaApp().getRepository().hasAchievements();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// Button is enabled only when data is loaded
		refreshItem = menu.findItem(R.id.itemMenuRefresh);
			
		// Refresh button visibility depends on log in and background refresh
		boolean visible = !isAnyListLoading() && getStravaApp().isLoggedIn();
		// The refresh item is hidden and disabled while any list is loading or the app is logged
		// out.
		refreshItem.setVisible(visible);
		refreshItem.setEnabled(visible);
		
		if (getStravaApp().getUser().isLoggedIn()) {
			// Assumes the notifications item was inflated by onCreateOptionsMenu under the same
			// login state.
			MenuItem notificationsItem = menu.findItem(R.id.itemMenuNotifications);
			notificationCountView = 
				(TextView) notificationsItem.getActionView().findViewById(R.id.notifications_count_textview);
			
			View notificationsBadge = 
				notificationsItem.getActionView().findViewById(R.id.notifications_badge_layout);
			// Taps on the badge open the notifications popup.
			notificationsBadge.setOnClickListener(new FeedPopupClickListener(this, this));
		}
		
		return true;
	}
	
	private void refreshFragmentLists() {		
		// Lists in club mode receive the athlete's clubs, or null when no athlete is cached. Every
		// other list receives the logged-in athlete id.
		int activeUserId = getStravaApp().getUser().getAthleteId();
		final int NUMBER_OF_ACTIVITY_LISTS = 3;
		for (int i = 0; i < NUMBER_OF_ACTIVITY_LISTS; i++) {
			ActivitiesListFragment fragment = 
				(ActivitiesListFragment) pagerAdapter.instantiateItem(pager, i);
			
			if (fragment.getMode() == ActivitiesListFragment.ListMode.CLUB) {
				fragment.setClubs(athlete == null ? null : athlete.getClubs());
			} else {
				fragment.setAthleteId(activeUserId);
			}
		}
	}
	
	/**
	 * refreshItem stays null until the menu is first prepared, so it is checked before use. The
	 * refresh action is hidden while the window spinner shows.
	 */
	private void showLoadingIndicator() {
		setSupportProgressBarIndeterminateVisibility(true);
		if (refreshItem != null) {
			refreshItem.setVisible(false);
			refreshItem.setEnabled(false);
		}
	}

	private void hideLoading() {
		setSupportProgressBarIndeterminateVisibility(false);
		if (refreshItem != null) {
			// The refresh action comes back only for a logged-in app, matching
			// onPrepareOptionsMenu.
			refreshItem.setVisible(getStravaApp().isLoggedIn());
			refreshItem.setEnabled(getStravaApp().isLoggedIn());
		}
	}
	
	/**
	 * Returns true as soon as one of the three lists reports that it is refreshing.
	 */
	private boolean isAnyListLoading() {
		for (int i=0; i < 3; i++) {
			ActivitiesListFragment fragment = 
				(ActivitiesListFragment) pagerAdapter.instantiateItem(pager, i);
			if (fragment.isRefreshing()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onDone() {
		// Called when a save finishes: it refreshes every list and the live friends list, starts
		// any pending upload, updates the unsynced banner and fetches notifications.
		for (int i=0; i < 3; i++) {
			ActivitiesListFragment fragment = 
				(ActivitiesListFragment) pagerAdapter.instantiateItem(pager, i);
			fragment.refreshFeed();
		}
		
		LiveFriendsFragment friendsFragment = 
			(LiveFriendsFragment) getSupportFragmentManager().findFragmentById(R.id.live_friends_fragment);
		
		friendsFragment.loadFriends();
		
		// Upload activities should they exist
		startUploadIfNeeded();
		
		updateUnsyncedView();
		
		getStravaApp().getGateway().getNotifications(notificationsReceiver);
	}
	
	void hideView(final View prompt) {
		// Only a visible view is animated out. Calling this on a hidden view does nothing.
		if (prompt.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
			
			animation.setAnimationListener(new FeedFadeOutListener(this, prompt));
			// The duration is fixed at 400 ms here.
			animation.setDuration(400);
			prompt.startAnimation(animation);
		}
	}
	
	private void showView(final View prompt) {
		// Makes the view visible before it slides in, and does nothing if it is already visible.
		if(prompt.getVisibility() != View.VISIBLE) {
			prompt.setVisibility(View.VISIBLE);
			prompt.startAnimation(ActivityUtils.slideInTopAnimation(this));
		}
	}
	
	final void dismissFeedPrompt() {
		// Besides hiding the prompt, this removes the scroll listeners that showPrompt put on the
		// lists.
		findViewById(R.id.feed_prompt).setVisibility(View.GONE);
		clearScrollListeners();
	}
	
	private void showFriendAwareness() {
		// Needs a cached athlete. The awareness flag is recorded before the prompt is shown, so it
		// is not offered again.
		if (athlete != null) {
			getStravaApp().getUser().setShownFriendAwareness();
			
			showPrompt(R.string.feed_activity_find_friends_awareness_title,
				R.string.feed_activity_find_friends_awareness_message, 
				0,
				R.string.feed_activity_find_friends_positive_message, 
				R.string.feed_activity_find_friends_negative_message, 
				new FeedSearchLauncher(this), null, null, true);
		}
	}
	
	private void showRatePrompt() {
		// Accept, dismiss and back each have their own task. The confirm button uses the
		// non-orange style.
		showPrompt(R.string.rate_app_prompt_title, R.string.rate_app_prompt_message, 0,
			R.string.rate_app_prompt_accept_button_text, R.string.rate_app_prompt_decline_button_text,
			new RateAcceptRunnable(this), new RateAppPromptDismissRunnable(this),
			new RateAppPromptDeferRunnable(this), false);
		trackEvent(TrackingEvent.RATETHEAPP_PROMPT);	
	}
	
	private void showPrompt(int title, int message, int image, int confirmText,
		int cancelText, Runnable confirmTask, Runnable hideTask, 
		Runnable backTask, boolean btnOneIsRed) {
		
		// The ViewStub is inflated on first use. After that the inflated view is found by its own
		// id.
		View prompt = findViewById(R.id.feed_prompt);
		if (prompt == null) {
			prompt = ((ViewStub)findViewById(R.id.stub_feed_prompt)).inflate();
		}
		
		// A single listener instance, carrying backTask, is shared by all three lists.
		FeedScrollListener listener = new FeedScrollListener(this, prompt, backTask);

		for (int i=0; i < 3; i++) {
			ActivitiesListFragment fragment = 
				(ActivitiesListFragment) pagerAdapter.instantiateItem(pager, i);
			fragment.setScrollListener(listener);
		}
		
		((TextView) prompt.findViewById(R.id.info_box_h_title)).setText(title);
		((TextView) prompt.findViewById(R.id.info_box_h_message)).setText(message);
		
		ImageView imageView = (ImageView) prompt.findViewById(R.id.info_box_h_title_image);
		// An image id of 0 hides the title image.
		if (image > 0) {
			imageView.setImageResource(image);
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
		
		// Button one is the cancel button. It runs hideTask and is given the prompt view.
		Button btnHide = (Button) prompt.findViewById(R.id.info_box_h_button_one);
		btnHide.setText(cancelText);
		btnHide.setOnClickListener(new FeedHideOnClickListener(this, hideTask, prompt));

		Button btnSearch;
		// Selects either the orange or the plain variant of button two, and hides the other.
		if (btnOneIsRed) {
			btnSearch = (Button) prompt.findViewById(R.id.info_box_h_button_two_orange);
			prompt.findViewById(R.id.info_box_h_button_two).setVisibility(View.GONE);
			btnSearch.setVisibility(View.VISIBLE);
		} else {
			btnSearch = (Button) prompt.findViewById(R.id.info_box_h_button_two);
			prompt.findViewById(R.id.info_box_h_button_two_orange).setVisibility(View.GONE);
			btnSearch.setVisibility(View.VISIBLE);
		}

		btnSearch.setText(confirmText);
		// The confirm button runs confirmTask.
		btnSearch.setOnClickListener(new FeedDismissClickListener(this, confirmTask));
		
		prompt.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns true if the premium expiration notice should be shown.
	 */
	boolean isPremiumNoticeDue(boolean isPremium, Long premiumExpriationDate) {
		// An active premium account or an unknown expiration date never triggers the notice.
		if (isPremium || premiumExpriationDate == null) {
			return false;
		}
		
		// Check if current date is within 11 days after the expiration date

		Calendar earliestRenewTime = Calendar.getInstance();
		// The expiration date is in seconds. Multiplying the unboxed Long by 1000 gives
		// milliseconds in long arithmetic.
		earliestRenewTime.setTimeInMillis(premiumExpriationDate * 1000);
		earliestRenewTime.set(Calendar.HOUR, 0);
		earliestRenewTime.set(Calendar.MINUTE, 0);
		earliestRenewTime.set(Calendar.SECOND, 0);
		
		Calendar latestRenewTime = Calendar.getInstance();
		latestRenewTime.setTime(earliestRenewTime.getTime());
		// The window covers 11 days. Example: an expiration on day 1 gives bounds of day 1 and day
		// 12, and because after and before are strict, only days strictly between them qualify.
		latestRenewTime.add(Calendar.DAY_OF_MONTH, 11);
		
		Calendar now = Calendar.getInstance();
		// Clear to beginning of day
		now.set(Calendar.HOUR, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		
		if (now.after(earliestRenewTime) && now.before(latestRenewTime)) {
			// Now is within renewal window, check whether 
			// notification was dismissed before the expiration date
			Long dismissDateSeconds = getStravaApp().getUser().getDismissedPremiumExpirationNoticeDateInSeconds();
			// With no recorded dismissal, the notice is due for the whole window.
			if (dismissDateSeconds == null) {
				return true;
			}
			Calendar dismissDate = Calendar.getInstance();
			// Dismiss date is in seconds, so convert back to milliseconds
			dismissDate.setTimeInMillis(dismissDateSeconds * 1000);
			dismissDate.set(Calendar.HOUR, 0);
			dismissDate.set(Calendar.MINUTE, 0);
			dismissDate.set(Calendar.SECOND, 0);
			
			// A dismissal dated before the window opened does not count, so the notice returns for
			// this expiration. A dismissal inside the window suppresses it.
			if (dismissDate.before(earliestRenewTime)) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passing 0 and 0 suppresses the transition animation when the activity is brought back to
		// the front.
		overridePendingTransition(0, 0);
		if (intent.getBooleanExtra("showUsersActivities", false)) {
			pager.setCurrentItem(1);
		}
	}
	
	final void dismissExpirationNotice() {
		// Hides the notice and removes the scroll listeners that setupExpirationNotice installed.
		findViewById(R.id.feed_expiration).setVisibility(View.GONE);
		clearScrollListeners();
	}

	void showExpirationNotice(boolean animated) {
		// The notice's ViewStub is inflated the first time only. The content and listeners are
		// rebound on every call.
		View prompt = findViewById(R.id.feed_expiration);
		// Inflate expiration notice
		if (prompt == null) {
			prompt = ((ViewStub) findViewById(R.id.stub_feed_expiration)).inflate();
		}
		setupExpirationNotice(prompt);
		
		if (animated) {
			showView(prompt);
		} else {
			prompt.setVisibility(View.VISIBLE);
		}

		// The event is tracked on every show, whether animated or not.
		trackEvent(TrackingEvent.RENEWAL_NOTIFICATION);
	}

	private void setupExpirationNotice(View prompt) {
		// One shared listener replaces any prompt scroll listener on all three lists.
		FeedExpirationScrollListener listener = new FeedExpirationScrollListener(this);

		for (int i=0; i < 3; i++) {
			ActivitiesListFragment fragment = 
				(ActivitiesListFragment) pagerAdapter.instantiateItem(pager, i);
			fragment.setScrollListener(listener);
		}
		
		prompt.findViewById(R.id.info_box_h_premium_divider).setVisibility(View.VISIBLE);

		((TextView) prompt.findViewById(R.id.info_box_h_title)).
			setText(R.string.feed_premium_expiration_dialog_title);
		((TextView) prompt.findViewById(R.id.info_box_h_message)).
			setText(R.string.feed_premium_expiration_dialog_desc_expired);
		
		Button btnSearch = (Button) prompt.findViewById(R.id.info_box_h_button_one);
		btnSearch.setText(R.string.feed_premium_expiration_dialog_button_renew);
		btnSearch.setBackgroundResource(R.drawable.strava_button_orange);

		// The renew button's 12 dp padding is converted to pixels and applied on all four sides.
		int pixelPadding = (int) DisplayUtils.dpToPixels(this, 12.0F);
		btnSearch.setPadding(pixelPadding, pixelPadding, pixelPadding, pixelPadding);
		btnSearch.setOnClickListener(new RenewalAcceptClickListener(this));
	
		Button btnHide = (Button) prompt.findViewById(R.id.info_box_h_button_two);
		btnHide.setText(R.string.feed_premium_expiration_dialog_button_skip);
		// The skip button's listener receives the prompt view along with the activity.
		btnHide.setOnClickListener(new RenewalDeclineClickListener(this, prompt));
	}
	
	final void clearScrollListeners() {
		// Passing null removes the listener from each list.
		for (int i=0; i < 3; i++) {
			ActivitiesListFragment fragment = 
					(ActivitiesListFragment) pagerAdapter.instantiateItem(pager, i);
			fragment.setScrollListener((AbsListView.OnScrollListener) null);
		}
	}

	final void syncNotifications() {
		// Does nothing when the user is logged out.
		if (getStravaApp().getUser().isLoggedIn()) {
			// Pending read marks are sent before fresh notifications are fetched.
			if (StravaNotifications.hasPendingMarkedReadNotifications()) {
				StravaNotification[] readNotifications = 
					StravaNotifications.getPendingMarkedReadNotifications();
				for (StravaNotification readNotification : readNotifications) {
					int clearNotificationId = readNotification.getId();
					// Removes each notification's system push notification by its id.
					PushNotificationManager.clearNotification(getStravaApp(), clearNotificationId);
				}
				
				FeedMarkReadTask markReadTask = 
					new FeedMarkReadTask(this, readNotifications);
				// A new task becomes the target for each request.
				markReadReceiver.setTarget(markReadTask);
				getStravaApp().getGateway().markNotificationsRead(readNotifications, markReadReceiver);
				// Optimistically set notifications readcount to 0
				updateNotificationBadge(null);
			} else {
				// With nothing pending, this fetches notifications directly into
				// notificationsReceiver.
				getStravaApp().getGateway().getNotifications(notificationsReceiver);
			}
		}
	}

	/**
	 * Created when the activity is constructed, and attached as the notifications target in
	 * onResume.
	 */
	private final GatewayResultHandler<StravaNotifications> notificationsCallback = 
		new FeedNotificationsCallback(this);
			
	@Override
	public void showLoading() {
		showLoadingIndicator();
	}
	
	@Override
	public void showLoadResult(boolean success, Bundle data) {
		if (!success) {
			// Tells a missing connection apart from other sync failures.
			if (Gateway.NO_INTERNET_CONNECTION.equals(data)) {
				dialogPanel.showErrorMessage(R.string.connection_unavailable, "");
			} else {
				dialogPanel.showErrorMessage(R.string.feed_sync_failed, "");
			}
		}
		
		// Loading ends only once no list is still refreshing.
		if (!isAnyListLoading()) {
			hideLoading();
		}
		
		updateUnsyncedView();
	}
	
	public void onUnsyncedClick(View v) {
		// Opens the popup activity with popupType 2.
		Intent i = new Intent(this, StravaPopupActivity.class);
		i.putExtra("popupType", 2);
		startActivity(i);
	}
	
	private void updateUnsyncedView() {
		// With zero unsynced activities, the banner, divider and progress view are all hidden.
		// Otherwise the text uses the syncing plural while the upload service runs. Example: 3
		// activities with the service running show the syncing text for 3 and a visible progress
		// view.
		int finishedUnsyncedCount = getStravaApp().getGateway().getFinishedUnsyncedActivities().size();
		
		View unsyncedView = findViewById(R.id.feed_unsynced);
		if (finishedUnsyncedCount == 0) {
			unsyncedView.setVisibility(View.GONE);
			findViewById(R.id.feed_unsynced_div).setVisibility(View.GONE);
			findViewById(R.id.feed_unsynced_progress).setVisibility(View.GONE);
		} else {
			unsyncedView.setVisibility(View.VISIBLE);
			
			boolean running = ActivityUtils.isUploadServiceRunning(FeedActivity.this);
			
			findViewById(R.id.feed_unsynced_div).setVisibility(View.VISIBLE);
			findViewById(R.id.feed_unsynced_progress).setVisibility(
				running ? View.VISIBLE : View.GONE);
			
			((TextView)findViewById(R.id.feed_unsynced_text)).setText(getResources()
				.getQuantityString(
					running ? R.plurals.feed_unsynced_header_syncing : R.plurals.feed_unsynced_header, 
					finishedUnsyncedCount, 
					finishedUnsyncedCount
				)
			);
		}
	}

	final boolean hasClubs() {
		// True only when the app is logged in, an athlete is cached, and that athlete has a
		// non-null, non-empty clubs array.
		return 
			getStravaApp().isLoggedIn() && athlete != null &&
			athlete.getClubs() != null && athlete.getClubs().length > 0;
	}
}
