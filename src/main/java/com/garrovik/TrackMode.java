/*
 * The two camera modes of the snake map; in RECENT the camera follows each new marker position.
 */
package com.garrovik;

enum TrackMode {
    RECENT,
    ALL
}
