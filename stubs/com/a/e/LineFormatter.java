// Stand-in for the chart library's series style (obfuscated com.a.e.c), which no registry serves.
package com.a.e;

import android.graphics.Paint;

/**
 * How a series is drawn: a line, a dot at each point and a fill under the line. A null colour
 * leaves that part out.
 */
public class LineFormatter {
    private final Paint linePaint;
    private final Paint vertexPaint;
    private final Paint fillPaint;

    public LineFormatter(Integer lineColor, Integer vertexColor, Integer fillColor) {
        linePaint = makePaint(lineColor, Paint.Style.STROKE);
        vertexPaint = makePaint(vertexColor, Paint.Style.FILL);
        fillPaint = makePaint(fillColor, Paint.Style.FILL);
        if (linePaint != null) {
            linePaint.setStrokeWidth(2);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
        }
    }

    private static Paint makePaint(Integer color, Paint.Style style) {
        if (color == null) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(style);
        return paint;
    }

    /** The line's paint, or null when the style has no line. */
    public Paint getLinePaint() {
        return linePaint;
    }

    Paint getVertexPaint() {
        return vertexPaint;
    }

    Paint getFillPaint() {
        return fillPaint;
    }
}
