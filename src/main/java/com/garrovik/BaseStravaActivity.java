package com.garrovik;

/**
 * Base of most screens; all it needs is in SherlockBaseLiveActivity.
 */
public class BaseStravaActivity extends SherlockBaseLiveActivity {
}
