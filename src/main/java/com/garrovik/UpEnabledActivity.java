package com.garrovik;

import android.os.Bundle;

/**
 * An information screen whose action bar home goes back (Up is handled in the base).
 */
public class UpEnabledActivity extends BaseStravaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
