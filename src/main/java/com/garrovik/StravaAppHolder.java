package com.garrovik;

/**
 * Anything that can hand out the application object: the base fragments and activities.
 */
public interface StravaAppHolder {
    BaseStravaApplication getStravaApp();
}
