package com.garrovik;

/**
 * Base of the feed screens that have a dialog panel.
 */
public abstract class SherlockBaseActivity extends DialogActivity {
}
