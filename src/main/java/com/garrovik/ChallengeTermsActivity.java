/*
 * Shows the terms and conditions of one challenge, named by an int intent extra, as a name, a
 * teaser and four HTML sections in web views. onCreate finds and configures the views. onResume
 * attaches the result listener to a detachable receiver and asks the gateway for the challenge: a
 * returned challenge is bound at once, and a null one turns on the title-bar spinner. onPause
 * detaches the listener again. bindChallenge accepts only challenges in DETAIL state, reveals the
 * content and keeps the leave-challenge menu item in step with whether the user has joined.
 */
package com.garrovik;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garrovik.data.Challenge;
import com.garrovik.data.ResourceState;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.ResultListener;
import com.garrovik.run.R;
import com.garrovik.ui.CachingWebView;
import com.garrovik.ui.DialogPanel;
import com.garrovik.util.ChallengeDialogs;
import com.garrovik.util.FileUtils;

public class ChallengeTermsActivity extends BaseStravaActivity {

    private int challengeId;
    private MenuItem leaveMenuItem;
    DialogPanel dialogPanel;

    private TextView nameView;
    private TextView teaserView;
    private CachingWebView overviewView;
    private CachingWebView additionalInfoView;
    private CachingWebView prizeInfoView;
    private CachingWebView termsView;
    private WebViewClient webViewClient;
    private String htmlTemplate;
    private Challenge challenge;
    private View textContainer;
    View progressView;
    private DetachableResultReceiver resultReceiver;
    private final ResultListener resultListener = new ChallengeTermsLoaderCallback(this);
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.challenge_terms_and_conditions_title);

        // The -1 default makes a missing extra fail the check below; zero is accepted.
        challengeId = getIntent().getIntExtra("challengeId", -1);
        if (challengeId < 0) {
            throw new IllegalArgumentException("challengeId not provided, required");
        }

        setContentView(R.layout.challenges_terms_and_conditions);
        webViewClient = new ChallengeTermsWebViewClient(this);
        progressView = findViewById(R.id.challenges_terms_and_conditions_progress);
        textContainer = findViewById(R.id.challenges_terms_and_conditions_text_container);

        dialogPanel = (DialogPanel) findViewById(R.id.challenges_terms_and_conditions_dialog_panel);
        overviewView = (CachingWebView) findViewById(R.id.challenges_terms_and_conditions_overview);
        configureWebView(overviewView);
        additionalInfoView = (CachingWebView) findViewById(R.id.challenges_terms_and_conditions_additional_info);
        configureWebView(additionalInfoView);
        prizeInfoView = (CachingWebView) findViewById(R.id.challenges_terms_and_conditions_prize_info);
        configureWebView(prizeInfoView);
        termsView = (CachingWebView) findViewById(R.id.challenges_terms_and_conditions_terms);
        configureWebView(termsView);

        nameView = (TextView) findViewById(R.id.challenges_terms_and_conditions_challenge_name);
        teaserView = (TextView) findViewById(R.id.challenges_terms_and_conditions_challenge_teaser);

        // Created in onCreate, so the handler is bound to the UI thread's looper; the receiver is
        // constructed with it.
        handler = new Handler();
        resultReceiver = new DetachableResultReceiver(handler);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is attached before the receiver is passed to the gateway, so it is already
        // in place for any reply.
        resultReceiver.setTarget(resultListener);
        final Challenge c = getStravaApp().getGateway().getChallenge(
                challengeId, resultReceiver, false);
        // Null means nothing to show yet, so the spinner stays on and the views keep their current
        // state.
        if (c == null) {
            setSupportProgressBarIndeterminateVisibility(true);
        } else {
            bindChallenge(c);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with setTarget in onResume.
        resultReceiver.clearTarget();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            success = true;
        } else if (item.getItemId() == R.id.itemMenuLeaveChallenge) {
            // The leave dialog is given the same receiver as the challenge request.
            ChallengeDialogs.createLeaveDialog(
                    this, challengeId, resultReceiver).show();
            success = true;
        } else {
            success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // When logged out, the menu is not inflated and leaveMenuItem stays null, which
        // bindChallenge checks before using it.
        if (getStravaApp().isLoggedIn()) {
            this.getSupportMenuInflater().inflate(R.menu.challenge_additions, menu);
            leaveMenuItem = menu.findItem(R.id.itemMenuLeaveChallenge);

            // The menu may be built before any challenge is bound, so the item stays hidden until
            // bindChallenge updates it.
            if (challenge != null && challenge.hasJoined()) {
                leaveMenuItem.setVisible(true);
            } else {
                leaveMenuItem.setVisible(false);
            }
        }

        return true;
    }

    void bindChallenge(Challenge challenge) {
        // A null or non-DETAIL challenge is ignored entirely, leaving the previous content and
        // menu state unchanged.
        if (challenge != null &&
                challenge.getResourceState() == ResourceState.DETAIL) {
            this.challenge = challenge;
            if (leaveMenuItem != null) {
                leaveMenuItem.setVisible(this.challenge.hasJoined());
            }

            // On a later bind the content is already visible, so only the spinner is cleared; the
            // first bind fades the content in.
            if (textContainer.getVisibility() == View.VISIBLE) {
                setSupportProgressBarIndeterminateVisibility(false);
            } else {
                showContent();
            }

            nameView.setText(challenge.getName());
            teaserView.setText(challenge.getTeaser());

            loadHtml(overviewView, challenge.getMobileDescription());
            loadHtml(additionalInfoView, challenge.getAdditionalInfo());
            loadHtml(prizeInfoView, challenge.getPrizes());
            loadHtml(termsView, challenge.getRules());
        }
    }

    private void showContent() {
        // setAlpha and animate() need API 11; older devices just swap visibility without
        // animation.
        if (Build.VERSION.SDK_INT >= 11) {
            // Alpha is zeroed before the view becomes visible so it does not show at full opacity
            // before the fade starts.
            textContainer.setAlpha(0.0f);
            textContainer.setVisibility(View.VISIBLE);
            textContainer.animate()
                    .alpha(1.0f)
                    .setDuration(500)
                    .setStartDelay(400)
                    .setListener(null);
            progressView.animate()
                    .alpha(0.0f)
                    .setDuration(500)
                    .setStartDelay(400)
                    .setListener(new ChallengeTermsAnimationListener(this));
        } else {
            textContainer.setVisibility(View.VISIBLE);
            setSupportProgressBarIndeterminateVisibility(false);
            progressView.setVisibility(View.GONE);
        }
    }

    private void loadHtml(WebView webView, String content) {
        // The template is a format string whose first specifier receives the content; a null
        // content is rendered as the text "null".
        String html = String.format(getHtmlTemplate(), content);
        webView.loadDataWithBaseURL(null, html, "text/html", com.google.common.base.Charsets.UTF_8.name(), null);
    }

    /**
     * Loads the template from resources on first use and reuses it after that.
     */
    private synchronized String getHtmlTemplate() {
        if (htmlTemplate == null) {
            htmlTemplate = FileUtils.getHtmlContentTemplate(getResources());
        }
        return htmlTemplate;
    }

    /**
     * All four web views share the single client created in onCreate.
     */
    private void configureWebView(WebView webView) {
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
    }
}
