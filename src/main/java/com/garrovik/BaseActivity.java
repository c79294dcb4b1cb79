package com.garrovik;

/**
 * Base of the simpler screens; all it needs is in SherlockBaseLiveActivity.
 */
public class BaseActivity extends BaseStravaActivity {
}
