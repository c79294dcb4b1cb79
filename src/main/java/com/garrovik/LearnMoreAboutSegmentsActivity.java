/*
 * Shows a static panel explaining segments, with its title set and a tracking event recorded once,
 * in onCreate.
 */
package com.garrovik;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.run.R;

public class LearnMoreAboutSegmentsActivity extends UpEnabledActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn_more_about_segments);
        getSupportActionBar().setTitle(R.string.learn_more_about_segments_red_bar_title);
        trackEvent(TrackingEvent.GLOSSARY_SEGMENTS_PANEL);
    }
    
    /**
     * Returns true without inflating anything, so the action bar carries no menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // never show dropdowns for this dialog
        return true;
    }
}
