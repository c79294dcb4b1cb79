/*
 * Shows a glossary page about heart rate monitoring from a bundled HTML asset, with a
 * call-to-action button. onCreate sets up the title, the web view and the button listener.
 * onResume tracks the glossary event and reloads the asset each time the screen returns.
 */
package com.garrovik;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.actionbarsherlock.view.Menu;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.run.R;
import com.garrovik.util.FileUtils;

public class HeartRateInformationActivity extends UpEnabledActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.heart_rate_glossary_entry);
        getSupportActionBar().setTitle(R.string.preference_glossary_heart_rate_monitoring_title);

        // The scroll bars overlay the page content instead of taking layout space.
        webView = (WebView) findViewById(R.id.heart_rate_glossary_html_view_container);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Call-to-action button
        findViewById(R.id.heart_rate_glossary_entry_cta).setOnClickListener(
            new HeartRateGlossaryClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackEvent(TrackingEvent.GLOSSARY_HEARTRATE);
        
        // Load the static html file
        webView.loadUrl(FileUtils.getHtmlAssetUrl(getResources(), "glossary_heart_rate_monitoring.html"));
    }
    
    /**
     * Returns true without inflating a menu, so the action bar gets no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // never show dropdowns for this dialog
        return true;
    }
}
