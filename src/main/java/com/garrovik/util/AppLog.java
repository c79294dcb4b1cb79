/*
 * Static wrappers over android.util.Log that return Log's int result. The verbose and debug
 * overloads return 0 without writing anything, so callers still build their message strings, which
 * are then thrown away.
 */
package com.garrovik.util;

import android.util.Log;

/**
 * Logging helpers. Verbose and debug output is disabled; error, warn and info go to {@link Log}.
 */
public class AppLog {

    /**
     * The 0 is a constant and does not come from Log, so the return value never shows whether
     * anything was written.
     */
    public static int verbose(final String tag, final String message) {
        return 0;
    }

    public static int verbose(final String tag, final String message, final Throwable t) {
        return 0;
    }

    public static int debug(final String tag, final String message) {
        return 0;
    }

    public static int debug(final String tag, final String message, final Throwable t) {
        return 0;
    }

    /**
     * Passes straight through to Log.e, so error output appears even though verbose and debug
     * output is dropped.
     */
    public static int error(final String tag, final String message) {
        return Log.e(tag, message);
    }

    public static int error(final String tag, final String message, final Throwable t) {
        return Log.e(tag, message, t);
    }

    public static int warn(final String tag, final String message) {
        return Log.w(tag, message);
    }

    public static int warn(final String tag, final String message, final Throwable t) {
        return Log.w(tag, message, t);
    }

    public static int info(final String tag, final String message) {
        return Log.i(tag, message);
    }

    public static int info(final String tag, final String message, final Throwable t) {
        return Log.i(tag, message, t);
    }

    /**
     * Behaves exactly like the three-argument error overload: it logs at error level with the
     * throwable's stack trace.
     */
    public static int logException(final String tag, final String message, final Throwable t) {
        return Log.e(tag, message, t);
    }

}
