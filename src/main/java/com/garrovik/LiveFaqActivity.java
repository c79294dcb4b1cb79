/*
 * Shows a FAQ page from a bundled HTML asset in a CachingWebView, with a progress view shown
 * first. onCreate starts loading the asset and posts a FaqRunnable to the main thread's queue, so
 * it runs after onCreate returns. showContent then reveals the content, fading it in on Honeycomb
 * and later or switching visibility on older versions.
 */
package com.garrovik;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.actionbarsherlock.view.MenuItem;
import com.google.common.base.Charsets;
import com.garrovik.run.R;
import com.garrovik.ui.CachingWebView;
import com.garrovik.util.FileUtils;

public class LiveFaqActivity extends BaseStravaActivity {
	private CachingWebView webView;
	private View contentContainer;
    View progressView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window progress feature is requested before setContentView, as it has to be.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.live_faq_activity_title);
		setContentView(R.layout.live_faq);
		
		progressView = findViewById(R.id.live_faq_progress);		
		contentContainer = findViewById(R.id.live_faq_text_container);		
		webView = (CachingWebView)findViewById(R.id.live_faq_web_view);			
		configureWebView(webView);

		webView.loadUrl(FileUtils.getHtmlAssetUrl(getResources(),"live_faq.html"));
		
		// Posting defers the FaqRunnable until after onCreate has finished.
		new Handler().post(new FaqRunnable(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The up button closes this screen. Every other item goes to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	final void showContent() {
		// On Honeycomb and later both fades last 500 ms after a 400 ms delay, and the progress
		// view's listener runs when its fade ends. Older versions switch visibility at once and
		// clear the window spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            contentContainer.setAlpha(0);
            contentContainer.setVisibility(View.VISIBLE);
            contentContainer.animate().alpha(1).setDuration(500).setStartDelay(400).setListener(null);
            progressView.animate().alpha(0).setDuration(500).setStartDelay(400).setListener(new FaqAnimationListener(this));
        } else {
            contentContainer.setVisibility(View.VISIBLE);
            setSupportProgressBarIndeterminateVisibility(false);
            progressView.setVisibility(View.GONE);
        }
	}
	
	private void configureWebView(WebView webView) {
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Text with no declared encoding is decoded as UTF-8.
        webView.getSettings().setDefaultTextEncodingName(Charsets.UTF_8.name());
    }
}
