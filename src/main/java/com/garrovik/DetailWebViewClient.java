/*
 * Waits for the challenge description page to finish loading in its WebView, then calls the
 * challenge screen's showDetails with true and 0.
 */
package com.garrovik;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the pending challenge's summary once its description has loaded.
 */
class DetailWebViewClient extends WebViewClient {

    final ChallengeIndividualActivity activity;

    DetailWebViewClient(ChallengeIndividualActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.showDetails(true, 0);
    }
}
