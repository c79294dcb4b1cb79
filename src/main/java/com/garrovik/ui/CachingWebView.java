/*
 * WebView that loads from the cache when it can and falls back to the network, with JavaScript off
 * and file access on. It never takes focus and hides horizontal scrollbars and vertical fading
 * edges. Page loads go through an ErrorClearingWebViewClient bound to this view.
 */
package com.garrovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CachingWebView extends WebView {

    public CachingWebView(Context context) {
        this(context, null, -1);
     }

    public CachingWebView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CachingWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        // Layout editor previews stop here and skip the settings and client setup.
        if (isInEditMode()) return;

        WebSettings settings = getSettings();
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(false);

        setWebViewClient(new ErrorClearingWebViewClient(this));
    }
}
