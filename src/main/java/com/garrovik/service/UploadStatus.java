package com.garrovik.service;

/**
 * Describes the results of the most recent upload.
 */
public enum UploadStatus {
    /**
     * Initial state: no uploads have been attempted in this session
     */
    NO_ACTION,

    /**
     * Remote upload was successful.
     */
    SUCCESS,

    /**
     * Cannot communicate to remote service because user is not logged in.
     */
    NOT_LOGGED_IN,

    /**
     * Upload failed because of a network error.
     */
    NETWORK_ERROR,

    /**
     * Upload failed for some unknown reason.
     */
    UNKNOWN_ERROR
}
