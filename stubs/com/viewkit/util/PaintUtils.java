// Stand-in for the view helper library's PaintUtils (com.viewkit.util), which no registry serves.
package com.viewkit.util;

import android.graphics.Paint;

public final class PaintUtils {
    private PaintUtils() {
    }

    /** Height of a line of text in this paint, from the top of its ascent to the bottom of its descent. */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }
}
