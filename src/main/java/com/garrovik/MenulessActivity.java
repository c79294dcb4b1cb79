/*
 * Base screen with no options menu; screens get this behaviour by extending it.
 */
package com.garrovik;

import com.actionbarsherlock.view.Menu;

/**
 * A screen without the main menu.
 */
public class MenulessActivity extends BaseStravaActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means the menu is not shown.
        return false;
    }
}
