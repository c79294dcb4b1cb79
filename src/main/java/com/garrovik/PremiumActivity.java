/*
 * Shows the premium upsell screen and drives the in-app purchase flow. onCreate leaves at once for
 * users who are already premium or for an unofficial build. Otherwise it builds the layout, starts
 * asynchronous billing setup and can move one feature section near the top. onResume attaches the
 * sync receiver and passes the athlete returned by the gateway to handleAthlete. The
 * package-private methods such as queryInventory2, setPurchaseButtons, launchPurchaseFlow,
 * handlePurchase2 and handlePurchaseError are reachable from the listener objects that are given
 * this activity. The progress dialog, billingHelper and the two result receivers are state shared
 * between those callbacks and the lifecycle methods.
 */
package com.garrovik;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garrovik.billing.BillingHelper;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.Athlete;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.ResultListener;
import com.garrovik.run.R;
import com.garrovik.ui.ActivityLaunchListener;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;
import com.garrovik.util.AppLog;

public class PremiumActivity extends BaseActivity{

    /**
     * Assigned in onCreate; their text and click listeners are set only later, by
     * setPurchaseButtons.
     */
    private Button monthButton;
    private Button yearButton;
    /**
     * Parent whose children moveSectionToTop reorders.
     */
    private LinearLayout sectionContainer;

    /**
     * Its target is attached in onResume and cleared in onPause, so syncListener is the target
     * only while the activity is resumed.
     */
    private DetachableResultReceiver syncReceiver;
    private final ResultListener syncListener = new PremiumAthleteCallback(this);
    /**
     * Its target is set in handlePurchase2 and cleared only in onDestroy, so it stays attached
     * across pauses while a purchase is pending.
     */
    private DetachableResultReceiver purchaseReceiver;
    private final ResultListener purchaseListener = new PremiumPurchaseCallback(this);
    /**
     * Non-null only while a dialog opened by showProgress is up; hideProgress resets it.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null when onCreate returns early, which is why onDestroy checks it.
     */
    BillingHelper billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both early exits return before the receivers and billingHelper are created, so onDestroy
        // must null-check them.
        if (getStravaApp().getUser().isPremium()) {
            Toast.makeText(this, R.string.premium_already_premium_toast, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if(getStravaApp().isUnofficialBuild()){
            Toast.makeText(this, R.string.premium_unofficial_build, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // new Handler() binds to the looper of the calling thread, here the main thread that runs
        // onCreate.
        syncReceiver = new DetachableResultReceiver(new Handler());
        purchaseReceiver = new DetachableResultReceiver(new Handler());
        setContentView(R.layout.premium);
        billingHelper= new BillingHelper(this);

        monthButton = (Button) findViewById(R.id.premium_month);
        yearButton = (Button) findViewById(R.id.premium_year);
        sectionContainer = (LinearLayout) findViewById(R.id.premium_section_container);

        // Setup finishes asynchronously; queryInventory2 refuses to run until isSetupDone reports
        // true.
        billingHelper.startSetup(new IabSetupListener(this));

        getSupportActionBar().setTitle(R.string.premium_nav_title);

        if(getStravaApp().showTrainingVideos()){
            findViewById(R.id.training_videos_layout).setVisibility(View.VISIBLE);
        }
        else{
            findViewById(R.id.training_videos_layout).setVisibility(View.GONE);
        }

        // Example: an extra of 5 moves the active-friends section; an unknown value such as 9
        // reaches the default branch in moveSectionToTop and nothing moves.
        int indexToMove = getIntent().getIntExtra("index_to_preselect_key", 4);
        if(indexToMove != 4){
            //only move the section if it's different than the current position (4)
            moveSectionToTop(indexToMove);
        }

        // The same extra also switches the action bar into tab mode in onResume.
        if(getIntent().getBooleanExtra("com.garrovik.fromNavTab", false)){
            trackEvent(TrackingEvent.UPSELL_NAV_CLICK,
                    com.google.common.collect.ImmutableMap.of(PropertyKey.SOURCE, "dropdown"));
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        syncReceiver.setTarget(syncListener);
        if (getStravaApp().isLoggedIn()) {
            // The receiver is targeted before this call so a later result can reach syncListener.
            // The athlete returned now is handled immediately, and null leads to the logged-out
            // state.
            final Athlete athlete = getStravaApp().getGateway().getAthlete(getStravaApp().getUser(), syncReceiver, true);
            handleAthlete(athlete);
        } else {
            showLoggedOutState();
        }

        // Opened from the navigation tabs, the screen acts as a top-level tab with no up button.
        // Otherwise it uses standard navigation with up enabled.
        if (getIntent().getBooleanExtra("com.garrovik.fromNavTab", false)) {
            NavigationUtils.setupActionBar(getSupportActionBar(), NavTab.PREMIUM, getStravaApp(), this);
            NavigationUtils.selectTab(getSupportActionBar(), NavTab.PREMIUM);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getStravaApp().setCurrentTab(NavTab.PREMIUM);
        } else {
            // standard navigation mode
            getSupportActionBar().setNavigationMode(0);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

        }
        trackEvent(TrackingEvent.PREMIUM);

    }

    @Override
    protected void onPause(){
        super.onPause();
        syncReceiver.clearTarget();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Both null checks cover the early finish in onCreate, where these fields are never
        // assigned.
        if(billingHelper != null){billingHelper.dispose();}
        if(purchaseReceiver != null){purchaseReceiver.clearTarget();}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        AppLog.info("PremiumActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            AppLog.info("PremiumActivity", "onActivityResult handled by IABUtil.");
        } else {
            // Results the helper does not claim fall through to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    final void queryInventory2() {
        // Calls made before asynchronous setup completes are dropped with a warning, not retried.
        if(!billingHelper.isSetupDone()){
            AppLog.warn("PremiumActivity", "queryInventory() called when IabHelper is not ready.");
            return;
        }
        // The two strings fetched here form the SKU list for the query.
        String yearPrice = getString(R.string.premium_product_code_annual);
        String monthPrice = getString(R.string.premium_product_code_monthly);
        com.google.common.collect.ImmutableList skus = com.google.common.collect.ImmutableList.of(monthPrice, yearPrice);

        // Both codes are queried in one asynchronous call, and PremiumPricesListener also receives
        // the two codes alongside the results.
        billingHelper.queryInventoryAsync(
                true,
                null,
                skus,
                new PremiumPricesListener(this, monthPrice, yearPrice));
    }

    private void showProgress()
    {
        // Indeterminate dialog with an empty title; the reference is kept so hideProgress can
        // dismiss it.
        progressDialog = ProgressDialog.show(this,
                "",
                getString(R.string.please_wait),
                true);
    }

    final void hideProgress()
    {
        // The null check makes repeated calls harmless.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Button labels become whatever strings the caller passes, and this is the only place the
     * click listeners are attached.
     */
    final void setPurchaseButtons(String monthPrice, String yearPrice) {
        monthButton.setText(monthPrice);
        monthButton.setOnClickListener(new PremiumMonthlyClickListener(this));
        yearButton.setText(yearPrice);
        yearButton.setOnClickListener(new PremiumAnnualClickListener(this));
    }

    private void setButtonsClickable(boolean clickable){
        monthButton.setClickable(clickable);
        yearButton.setClickable(clickable);
    }

    final void launchPurchaseFlow(String whichButton, TrackingEvent event,
                            com.google.common.collect.ImmutableMap<PropertyKey, String> addtl) {
        // The wait dialog and the tracking event come before the hand-off. whichButton is both the
        // product passed to the helper and the value given to the listener.
        showProgress();
        trackEvent(event, addtl);

        // request code 1000 identifies the purchase result in onActivityResult
        billingHelper.launchPurchaseFlow(this, whichButton, 1000, new PremiumPurchaseListener(this, whichButton));
    }

    final void handlePurchase2(String itemCode, String promoCode) {
        // purchaseListener is attached before the request is sent, so the gateway's result for
        // this item code and promo code reaches it.
        purchaseReceiver.setTarget(purchaseListener);
        getStravaApp().getGateway().handlePurchase(itemCode, promoCode, purchaseReceiver);
    }

    private void showLoggedOutState() {
        // INVISIBLE keeps the button panel's space in the layout, while the unsupported message is
        // removed with GONE. The revealed button opens SignupActivity.
        findViewById(R.id.premium_phone_unsupported).setVisibility(View.GONE);
        findViewById(R.id.premium_button_panel).setVisibility(View.INVISIBLE);

        View loggedOutButton = findViewById(R.id.premium_logged_out_button);
        loggedOutButton.setVisibility(View.VISIBLE);
        loggedOutButton.setOnClickListener(new ActivityLaunchListener(this, SignupActivity.class));
    }

    /**
     * A non-null athlete who is not premium by expiration date falls through and leaves the screen
     * unchanged.
     */
    void handleAthlete(Athlete athlete) {
        if (athlete == null) {
            showLoggedOutState();
        } else if (athlete.isPremiumBasedOnExpirationDate()) {
            // Clears the purchase-initiated flag, then closes this screen and opens
            // PostPurchaseActivity.
            getStravaApp().getUser().setPremiumPurchaseInitiated(false);
            Toast.makeText(this, R.string.premium_already_premium_toast, Toast.LENGTH_LONG).show();
            finish();
            startActivity(new Intent(this, PostPurchaseActivity.class));
        }

    }

    final void showPhoneUnsupported() {
       final View phoneNotSupported = findViewById(R.id.premium_phone_unsupported);
       // A null lookup is treated as the view being gone, and the method then only logs.
       if (phoneNotSupported == null) {
            AppLog.verbose("PremiumActivity", "onBillingSupported() came back after the destruction of the view.");
            return;
        }

        phoneNotSupported.setVisibility(View.VISIBLE);
        findViewById(R.id.premium_button_panel).setVisibility(View.INVISIBLE);

    }

    final void handlePurchaseError(int errorCode){
        AppLog.info("PremiumActivity", "logPostRequestIssue(" + errorCode + ")");
        // Example: code 4 tracks the item-unavailable event, logs an error and shows the generic
        // premium error toast. Code 1 only tracks the cancellation, with no toast, and 0 or any
        // unlisted code does nothing.
        switch (errorCode) {
            case 3:
                trackEvent(TrackingEvent.PREMIUM_PURCHASE_ERROR_BILLING_UNAVAILABLE);
                AppLog.error("PremiumActivity", "Purchase request resulted in RESULT_BILLING_UNAVAILABLE from billing service");
                Toast.makeText(this, R.string.premium_error, Toast.LENGTH_LONG).show();
                break;
            case 4:
                trackEvent(TrackingEvent.PREMIUM_PURCHASE_ERROR_ITEM_UNAVAILABLE);
                AppLog.error("PremiumActivity", "Purchase request resulted in RESULT_ITEM_UNAVAILABLE from billing service");
                Toast.makeText(this, R.string.premium_error, Toast.LENGTH_LONG).show();
                break;
            case 5:
                trackEvent(TrackingEvent.PREMIUM_PURCHASE_ERROR_DEVELOPER_ERROR);
                AppLog.error("PremiumActivity", "Purchase request resulted in RESULT_DEVELOPER_ERROR from billing service");
                Toast.makeText(this, R.string.premium_error, Toast.LENGTH_LONG).show();
                break;
            case 6:
                trackEvent(TrackingEvent.PREMIUM_PURCHASE_ERROR_RESULT_GENERIC_ERROR);
                AppLog.error("PremiumActivity", "Purchase request resulted in RESULT_ERROR from billing service");
                Toast.makeText(this, R.string.premium_error, Toast.LENGTH_LONG).show();
                break;
            case 7:
                trackEvent(TrackingEvent.PREMIUM_PURCHASE_ERROR_ITEM_ALREADY_OWNED);
                AppLog.error("PremiumActivity", "Purchase request resulted in BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED from billing service");
                Toast.makeText(this, R.string.premium_error, Toast.LENGTH_LONG).show();
                break;
            case 8:
                trackEvent(TrackingEvent.PREMIUM_PURCHASE_ERROR_ITEM_NOT_OWNED);
                AppLog.error("PremiumActivity", "Purchase request resulted in BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED from billing service");
                Toast.makeText(this, R.string.premium_error, Toast.LENGTH_LONG).show();
                break;
            //user canceled
            case 1:
                trackEvent(TrackingEvent.PREMIUM_PURCHASE_USER_CANCELED);
                break;
            case 0:
            default:
                break;
        }
    }

    private void moveSectionToTop(int indexToMove){
        int resource = 0;
        // Maps a section index to its layout id. Any index outside 0 to 6 returns before touching
        // the views.
        switch(indexToMove){
            case 5:
                resource = R.id.premium_active_friends_layout;
                break;
            case 3:
                resource = R.id.premium_segment_effort_layout;
                break;
            case 4:
                resource = R.id.premium_segment_realtime_layout;
                break;
            case 1:
                resource = R.id.premium_suffer_score_layout;
                break;
            case 6:
                resource = R.id.training_videos_layout;
                break;
            case 2:
                resource = R.id.premium_filters_layout;
                break;
            case 0:
                resource = R.id.premium_zone_layout;
                break;
            default:
                return;
        }
        View moving = findViewById(resource);
        // Removing and re-adding at index 2 places the section third, after the first two
        // children. The view must be a direct child, and at least two other children must remain,
        // or addView gets an index past the end.
        sectionContainer.removeView(moving);
        sectionContainer.addView(moving, 2);
    }
}
