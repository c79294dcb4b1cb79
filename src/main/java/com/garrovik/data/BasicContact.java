package com.garrovik.data;

/**
 * Interface to be used by any object which represents a basic "contact" with basic information
 * required to display general information
 *
 */
public interface BasicContact
{
    String getFirstname();

    String getFullname();

    String getLastname();

    /**
     * Athlete returns an empty string, never null, when no image is set.
     */
    String getProfileMedium();
}
