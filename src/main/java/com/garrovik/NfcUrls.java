/*
 * Holds two constant URIs, parsed once when the class is loaded; the toggle URI is the record URI
 * with one more path segment.
 */
package com.garrovik;

import android.net.Uri;

/**
 * The URIs an NFC tag may carry to open the record screen: one starts a recording, the other
 * toggles the running one.
 */
public final class NfcUrls {
    public static final Uri recordUri = Uri.parse("garrovik://record");
    public static final Uri toggleUri = Uri.parse("garrovik://record/toggle");

    private NfcUrls() {
    }
}
