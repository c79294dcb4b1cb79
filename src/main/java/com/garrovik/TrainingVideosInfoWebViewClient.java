package com.garrovik;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Links on the training videos info page open outside the app.
 */
class TrainingVideosInfoWebViewClient extends WebViewClient {

    final TrainingVideosInfoActivity activity;

    TrainingVideosInfoWebViewClient(TrainingVideosInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
