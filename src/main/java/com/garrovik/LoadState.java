/*
 * Three phases of a load: still loading, finished with no results, and showing results.
 */
package com.garrovik;

enum LoadState {
    LOADING,
    NO_RESULTS,
    DISPLAY_RESULTS;
}
