/*
 * Binder that only holds the playback reporting service; it has no methods, so the package-private
 * field is the only way to reach the service.
 */
package com.garrovik.service;

import android.os.Binder;

public class VideoPlaybackBinder extends Binder {
    final VideoPlaybackReportingService service;

    public VideoPlaybackBinder(VideoPlaybackReportingService service) {
        this.service = service;
    }
}
