/*
 * WebViewClient that stops the load and blanks the view whenever the WebView reports a load error.
 */
package com.garrovik.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Clears the web view when there is an error. */
class ErrorClearingWebViewClient extends WebViewClient {
    final CachingWebView cachingView;

    ErrorClearingWebViewClient(final CachingWebView cachingView) {
        this.cachingView = cachingView;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The load is stopped first, so no further content arrives after the view is cleared.
        view.stopLoading();
        view.clearView();
    }
}
