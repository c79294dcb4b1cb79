/*
 * WebView client for the terms text. It turns every link the page tries to load into an
 * ACTION_VIEW intent, so another app handles it.
 */
package com.garrovik;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Links in the challenge's texts open outside the app.
 */
class ChallengeTermsWebViewClient extends WebViewClient {

    final ChallengeTermsActivity activity;

    ChallengeTermsWebViewClient(ChallengeTermsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        // Returning true tells the WebView that the URL was handled, so it does not load the URL
        // itself.
        return true;
    }
}
