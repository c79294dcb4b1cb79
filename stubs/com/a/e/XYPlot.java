// Stand-in for the chart library's plot view (obfuscated com.a.e.q), which no registry serves.
package com.a.e;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.a.BorderStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart View: a background, then its graph widget drawing the series added to it. The title
 * becomes the content description. Margins and padding are in dp. Markup, on until disabled,
 * outlines the graph's area.
 */
public class XYPlot extends View {
    private final XYGraphWidget graphWidget = new XYGraphWidget();
    private final List<XYGraphWidget.Entry> entries = new ArrayList<XYGraphWidget.Entry>();
    private final int[] margins = new int[4];
    private final int[] padding = new int[4];
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markupPaint = new Paint();
    private Paint borderPaint;
    private BorderStyle borderStyle = BorderStyle.SQUARE;
    private Float radiusX;
    private Float radiusY;
    private boolean markupEnabled = true;

    public XYPlot(Context context, String title) {
        super(context);
        setContentDescription(title);
        backgroundPaint.setColor(Color.WHITE);
        markupPaint.setColor(Color.YELLOW);
        markupPaint.setStyle(Paint.Style.STROKE);
    }

    /** Removes every series. */
    public void clear() {
        entries.clear();
    }

    /**
     * Adds a series drawn in the given style, over those added before. The last series added with
     * labelsAxes true gives the grid lines, labels and units.
     */
    public void addSeries(XYSeries series, LineFormatter formatter, boolean labelsAxes) {
        entries.add(new XYGraphWidget.Entry(series, formatter, labelsAxes));
    }

    public XYGraphWidget getGraphWidget() {
        return graphWidget;
    }

    public void setPlotMargins(int left, int top, int right, int bottom) {
        margins[0] = left;
        margins[1] = top;
        margins[2] = right;
        margins[3] = bottom;
    }

    public void setPlotPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void disableAllMarkup() {
        markupEnabled = false;
    }

    public Paint getBackgroundPaint() {
        return backgroundPaint;
    }

    /** The radii are used by ROUNDED only; null radii there mean none. */
    public void setBorderStyle(BorderStyle style, Float radiusX, Float radiusY) {
        this.borderStyle = style;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
    }

    /** The outline of the background; null draws none. */
    public void setBorderPaint(Paint paint) {
        this.borderPaint = paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        RectF outer = new RectF(margins[0] * density, margins[1] * density,
                getWidth() - margins[2] * density, getHeight() - margins[3] * density);
        float rx = borderStyle == BorderStyle.ROUNDED && radiusX != null ? radiusX : 0;
        float ry = borderStyle == BorderStyle.ROUNDED && radiusY != null ? radiusY : 0;
        canvas.drawRoundRect(outer, rx, ry, backgroundPaint);
        RectF inner = new RectF(outer.left + padding[0] * density, outer.top + padding[1] * density,
                outer.right - padding[2] * density, outer.bottom - padding[3] * density);
        graphWidget.draw(canvas, inner, entries);
        if (markupEnabled) {
            canvas.drawRect(inner, markupPaint);
        }
        if (borderPaint != null) {
            canvas.drawRoundRect(outer, rx, ry, borderPaint);
        }
    }
}
