/*
 * Shared base for login screens that continue a stored session or sign in through Facebook.
 * onResume picks the route: a logged-in user goes to the home screen, while a Facebook token not
 * yet processed is saved and sent to AuthService together with resultReceiver, whose target is
 * receiverCallback. fetchAthlete reloads the athlete with a forced refresh and opens the home
 * screen once a non-null athlete arrives. paused and progressDialog are shared with subclasses;
 * onPause sets paused and dismisses any dialog. getAccountEmails lists device account emails with
 * the first Google account first.
 */
package com.garrovik;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.Athlete;
import com.garrovik.data.User;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.ResultListener;
import com.garrovik.run.R;
import com.garrovik.service.AuthService;
import com.garrovik.service.SignInMethod;
import com.garrovik.ui.DialogPanel;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;
import com.garrovik.util.AppLog;

import java.util.List;
import java.util.Set;

/**
 * Base class reusable to prepare for/handle the AuthService service receive results.
 */
public abstract class AuthFragment extends StravaBaseFragment implements StravaAppHolder {
    protected DialogPanel dialogPanel = null;
    /**
     * Set true in onPause and false in onResume.
     */
    protected boolean paused = false;
    protected ProgressDialog progressDialog = null;
    protected View formView = null;
    protected UiLifecycleHelper facebookHelper;

    private final Session.StatusCallback sessionCallback = new AuthFacebookSessionCallback(this);

    protected DetachableResultReceiver resultReceiver;
    
    private final ResultListener receiverCallback = new AuthResultReceiver(this);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before the other lifecycle methods forward to it.
        facebookHelper = new UiLifecycleHelper(getActivity(), sessionCallback);
        facebookHelper.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A new receiver is built each time the view is created; startAuthService points it at
        // receiverCallback.
        resultReceiver = new DetachableResultReceiver(new Handler());
        return view;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (facebookHelper != null) facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        facebookHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A FacebookException while saving is logged and swallowed, so the fragment's own state
        // save still completes.
        try {
            facebookHelper.onSaveInstanceState(outState);
        } catch (FacebookException e) {
            AppLog.warn("AuthFragment", "Got FacebookException trying to save instance state", e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout must contain dialog_panel; the fragment's view exists by this point.
        dialogPanel = (DialogPanel) getView().findViewById(R.id.dialog_panel);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.verbose("AuthFragment", "onResume()");
        // Cleared before the route check below, which may start the service or leave the screen.
        paused = false;
        facebookHelper.onResume();
        // A logged in user goes straight home; an unprocessed Facebook token is sent to the AuthService.
        if (getUser().isLoggedIn()) {
            launchHomeScreen();
        } else if (getUser().isFbAccessTokenUnprocessed()) {
            startAuthService(getUser());
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        facebookHelper.onPause();
        // Dismissed on pause; onResume does not show it again.
        if (progressDialog != null) progressDialog.dismiss();
    }

    protected void refreshAthlete() {
        fetchAthlete();
    }
    
    /**
     * Opens the home screen on the tab requested by the launch intent and finishes this activity.
     */
    void launchHomeScreen() {
        Activity activity = getActivity();
        Intent launchIntent = activity.getIntent();
        NavTab tabToStart;
        // Extras are checked in order, so the first true one wins: profile and challenges both set
        // opens PROFILE.
        if (launchIntent.getBooleanExtra("extra_go_profile", false)) {
            tabToStart = NavTab.PROFILE;
        } else if (launchIntent.getBooleanExtra("extra_go_segment_explore", false)) {
            tabToStart = NavTab.EXPLORE;
        } else if (launchIntent.getBooleanExtra("extra_go_challenges", false)) {
            tabToStart = NavTab.CHALLENGES;
        } else {
            tabToStart = NavTab.ACTIVITY;
        }
        Intent intent = NavigationUtils.createTabIntent(tabToStart, getStravaApp());
        // NEW_TASK with CLEAR_TASK replaces the existing back stack, so back from the home screen
        // does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);

        activity.finish();
    }

    @Override
    public StravaApplication getStravaApp() {
        return (StravaApplication) getActivity().getApplication();
    }

    protected User getUser() {
        return getStravaApp().getUser();
    }

    
    /**
     * Gets the athlete details and launches the home screen once a good athlete is received.
     */
    protected void fetchAthlete() {
        // The Handler is created on the calling thread, so onReceiveResult runs on that thread's
        // looper.
        ResultReceiver response = new ResultReceiver(new Handler()) {
            @Override
            public void onReceiveResult(final int resultCode, final Bundle resultData) {
                // Only SUCCESS and FAILURE are handled; any other code, or a null athlete, leaves the
                // dialog open.
                if (resultCode == Gateway.SUCCESS) {
                    Athlete athlete = (Athlete) resultData.get(Gateway.DEFAULT_BUNDLE_KEY);

                    if (athlete == null) {
                        AppLog.error("AuthFragment", "Got a null athlete back from the server during login.");
                    } else {
                        AppLog.verbose("AuthFragment", "Got a good athlete back from the server.");
                        launchHomeScreen();
                        progressDialog.dismiss();
                    }
                } else if (resultCode == Gateway.FAILURE) {
                    progressDialog.dismiss();
                }
            }
        };

        // When the fragment is not resumed no request is made and any open dialog is left as it
        // is.
        if (isResumed()) {
            User user = getUser();
            boolean forceRefresh = true;
            // The returned value is applied to the user's settings straight away, while response
            // handles later results.
            final Athlete athleteLogginIn = getStravaApp().getGateway().getAthlete(user, response, forceRefresh);
            user.updateSettingsFrom(athleteLogginIn);
        }
    }

    /**
     * @param registered true to track a Facebook registration, false to track a Facebook login.
     */
    protected void trackFacebookAuth(final boolean registered) {
        // Both events carry the method property "facebook".
        trackEvent(registered ? TrackingEvent.REGISTER_BY_FACEBOOK : TrackingEvent.LOGIN_BY_FACEBOOK,
                com.google.common.collect.ImmutableMap.of(PropertyKey.METHOD, "facebook"));
    }

    /**
     * Shows a "please wait" progress dialog, saves the user and starts the AuthService
     * with the user's Facebook login data.
     */
    protected void startAuthService(final User user) {
        progressDialog = ProgressDialog.show(getActivity(), "",
                getActivity().getResources().getString(R.string.please_wait), true);
        // The form is disabled while the service request runs.
        formView.setEnabled(false);

        // Saved before the service starts, so the stored user holds the current login data.
        user.save();

        // The target is set before the service starts so a result sent back can reach
        // receiverCallback.
        resultReceiver.setTarget(receiverCallback);
        Intent authServiceIntent = new Intent(getActivity(), AuthService.class);
        authServiceIntent.putExtra("type", SignInMethod.FACEBOOK);
        authServiceIntent.putExtra("data", user.getLoginData());
        authServiceIntent.putExtra("receiver", resultReceiver);
        // Started from the application context, so the request is not tied to this activity.
        getActivity().getApplicationContext().startService(authServiceIntent);
    }

    protected List<String> getAccountEmails() {
        AccountManager manager = (AccountManager) getActivity().getSystemService(Context.ACCOUNT_SERVICE);

        // prioritize adding the COM_GOOGLE email to the list so it shows up at the top
        List<String> emails = com.google.common.collect.Lists.newLinkedList();

        // set of all added accounts, since sometimes user accounts can appear twice
        Set<String> addedAccounts = com.google.common.collect.Sets.newHashSet();

        try {
            boolean alreadyAddedGoogle = false;
            Account[] accounts = manager.getAccounts();
            // Example: accounts A (other type), B (com.google), A again and C (com.google) give
            // [B, A, C]: the first Google email goes to index 0, the repeat of A is dropped and C
            // is appended.
            for (Account account : accounts) {
                // only add emails and not duplicates
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && addedAccounts.add(account.name)) {
                    // Only the first com.google account found goes to the top
                    if (!alreadyAddedGoogle && account.type.equals("com.google")) {
                        alreadyAddedGoogle = true;
                        emails.add(0, account.name);
                    } else {
                        // add other accounts
                        emails.add(account.name);
                    }
                }
            }
        } catch (SecurityException ex) {
            // getAccounts throws before the loop runs, so an empty list is returned.
            AppLog.error("AuthFragment", "missing GET_ACCOUNTS permission");
        }
        return emails;
    }
}
