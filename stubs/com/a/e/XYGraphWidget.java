// Stand-in for the chart library's graph widget (obfuscated com.a.e.o), which no registry serves.
package com.a.e;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.a.d.LabelFormatter;
import com.a.d.NumberLabelFormat;

import java.util.List;

/**
 * The graph inside a plot: a grid area with the series, a label strip under it for the domain and
 * a panel on its right for the range labels. Sizes are in dp, turned into pixels by the density.
 * Grid lines, labels and units come from the plot's axis series; each series is scaled to its own
 * range bounds and to the span of its own x values, in its own units. A null paint leaves its part out.
 */
public class XYGraphWidget {
    private static final float LABEL_TEXT_SIZE_DP = 10;

    private final int[] margins = new int[4];
    private final int[] padding = new int[4];
    private int gridPaddingLeft, gridPaddingTop, gridPaddingRight, gridPaddingBottom;
    private int rangeLabelHorizontalOffset = 2;
    private int rangeLabelVerticalOffset = 2;
    private int domainLabelVerticalOffset = 2;
    private float rangeLabelWidth = 40;
    private float density = 1;

    private Paint gridBackgroundPaint = fill(Color.WHITE);
    private Paint gridLinePaint = stroke(Color.GRAY);
    private Paint domainOriginLinePaint = stroke(Color.BLACK);
    private Paint rangeOriginLinePaint = stroke(Color.BLACK);
    private Paint domainLabelPaint = text();
    private Paint rangeLabelPaint = text();
    private Paint domainOriginLabelPaint = text();
    private Paint rangeOriginLabelPaint = text();
    private Paint unitLabelPaint = text();
    private Paint rangeLabelBackgroundPaint;
    private Paint rangeLabelShadowPaint;
    private Paint borderPaint;

    private static Paint fill(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        return p;
    }

    private static Paint stroke(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setStyle(Paint.Style.STROKE);
        return p;
    }

    private static Paint text() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);
        p.setTextSize(LABEL_TEXT_SIZE_DP);
        return p;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        set(margins, left, top, right, bottom);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        set(padding, left, top, right, bottom);
    }

    private static void set(int[] box, int left, int top, int right, int bottom) {
        box[0] = left;
        box[1] = top;
        box[2] = right;
        box[3] = bottom;
    }

    public Paint getGridBackgroundPaint() { return gridBackgroundPaint; }
    public Paint getGridLinePaint() { return gridLinePaint; }
    public Paint getDomainOriginLinePaint() { return domainOriginLinePaint; }
    public Paint getDomainLabelPaint() { return domainLabelPaint; }
    public Paint getRangeLabelPaint() { return rangeLabelPaint; }
    public Paint getUnitLabelPaint() { return unitLabelPaint; }

    public void setDomainLabelPaint(Paint paint) { domainLabelPaint = paint; }
    public void setRangeLabelPaint(Paint paint) { rangeLabelPaint = paint; }
    public void setDomainOriginLabelPaint(Paint paint) { domainOriginLabelPaint = paint; }
    public void setRangeOriginLabelPaint(Paint paint) { rangeOriginLabelPaint = paint; }
    public void setRangeOriginLinePaint(Paint paint) { rangeOriginLinePaint = paint; }
    public void setUnitLabelPaint(Paint paint) { unitLabelPaint = paint; }
    public void setRangeLabelBackgroundPaint(Paint paint) { rangeLabelBackgroundPaint = paint; }
    public void setRangeLabelShadowPaint(Paint paint) { rangeLabelShadowPaint = paint; }
    public void setBorderPaint(Paint paint) { borderPaint = paint; }

    public void setGridPaddingLeft(int dp) { gridPaddingLeft = dp; }
    public void setGridPaddingTop(int dp) { gridPaddingTop = dp; }
    public void setGridPaddingRight(int dp) { gridPaddingRight = dp; }
    public void setGridPaddingBottom(int dp) { gridPaddingBottom = dp; }
    public void setRangeLabelHorizontalOffset(int dp) { rangeLabelHorizontalOffset = dp; }
    public void setRangeLabelVerticalOffset(int dp) { rangeLabelVerticalOffset = dp; }
    public void setDomainLabelVerticalOffset(int dp) { domainLabelVerticalOffset = dp; }

    public float getRangeLabelWidth() { return rangeLabelWidth; }
    public void setRangeLabelWidth(float dp) { rangeLabelWidth = dp; }

    /**
     * Sets the pixels per dp, and sizes the label paints held now to the label text size.
     */
    public void setDensity(float density) {
        this.density = density;
        for (Paint p : new Paint[] {domainLabelPaint, rangeLabelPaint, domainOriginLabelPaint, rangeOriginLabelPaint, unitLabelPaint}) {
            if (p != null) {
                p.setTextSize(LABEL_TEXT_SIZE_DP * density);
            }
        }
    }

    /** One series as the plot holds it. */
    static class Entry {
        final XYSeries series;
        final LineFormatter formatter;
        final boolean labelsAxes;

        Entry(XYSeries series, LineFormatter formatter, boolean labelsAxes) {
            this.series = series;
            this.formatter = formatter;
            this.labelsAxes = labelsAxes;
        }
    }

    void draw(Canvas canvas, RectF area, List<Entry> entries) {
        RectF widget = inset(area, margins, density);
        widget = inset(widget, padding, density);
        float domainStrip = textHeight(domainLabelPaint) + 2 * domainLabelVerticalOffset * density;
        RectF panel = new RectF(widget.right - rangeLabelWidth * density, widget.top, widget.right, widget.bottom);
        RectF grid = new RectF(widget.left + gridPaddingLeft * density, widget.top + gridPaddingTop * density,
                panel.left - gridPaddingRight * density, widget.bottom - domainStrip - gridPaddingBottom * density);
        if (grid.width() <= 0 || grid.height() <= 0) {
            return;
        }

        Entry axes = null;
        for (Entry e : entries) {
            if (e.labelsAxes) {
                axes = e;
            }
        }
        double[] axesDomain = axes != null ? domainOf(axes.series) : new double[] {0, 1};
        double domainMin = axesDomain[0];
        double domainMax = axesDomain[1];

        if (gridBackgroundPaint != null) {
            canvas.drawRect(grid, gridBackgroundPaint);
        }

        // series, clipped to the grid
        canvas.save();
        canvas.clipRect(grid);
        for (Entry e : entries) {
            double[] domain = domainOf(e.series);
            drawSeries(canvas, grid, e, domain[0], domain[1]);
        }
        canvas.restore();

        double[] rangeTicks = null;
        double[] domainTicks = null;
        double rangeMin = 0, rangeMax = 1;
        if (axes != null) {
            rangeMin = axes.series.getRangeMin();
            rangeMax = rangeMaxOf(axes.series);
            rangeTicks = ticks(rangeMin, rangeMax, axes.series.getRangeStep());
            domainTicks = ticks(domainMin, domainMax, axes.series.getDomainStep());
            if (gridLinePaint != null) {
                for (double t : rangeTicks) {
                    float y = toY(t, rangeMin, rangeMax, grid);
                    canvas.drawLine(grid.left, y, grid.right, y, gridLinePaint);
                }
                for (double t : domainTicks) {
                    float x = toX(t, domainMin, domainMax, grid);
                    canvas.drawLine(x, grid.top, x, grid.bottom, gridLinePaint);
                }
            }
        }

        if (domainOriginLinePaint != null) {
            canvas.drawLine(grid.left, grid.bottom, grid.right, grid.bottom, domainOriginLinePaint);
        }
        if (rangeOriginLinePaint != null) {
            canvas.drawLine(grid.left, grid.top, grid.left, grid.bottom, rangeOriginLinePaint);
        }
        if (borderPaint != null) {
            canvas.drawRect(grid, borderPaint);
        }

        // the range panel, its shadow falling on the grid
        if (rangeLabelShadowPaint != null) {
            canvas.drawRect(panel, rangeLabelShadowPaint);
        }
        if (rangeLabelBackgroundPaint != null) {
            canvas.drawRect(panel, rangeLabelBackgroundPaint);
        }
        if (axes != null) {
            for (int i = 0; i < domainTicks.length; i++) {
                Paint p = i == 0 ? domainOriginLabelPaint : domainLabelPaint;
                if (p != null) {
                    float x = toX(domainTicks[i], domainMin, domainMax, grid);
                    drawText(canvas, NumberLabelFormat.getInstance().format(domainTicks[i]), x,
                            grid.bottom + domainLabelVerticalOffset * density + textHeight(p), p, 0.5f);
                }
            }
            LabelFormatter formatter = axes.series.getLabelFormatter();
            float labelLeft = panel.left + rangeLabelHorizontalOffset * density;
            for (int i = 0; i < rangeTicks.length; i++) {
                Paint p = i == 0 ? rangeOriginLabelPaint : rangeLabelPaint;
                if (p != null) {
                    String text = formatter != null ? formatter.format(rangeTicks[i])
                            : NumberLabelFormat.getInstance().format(rangeTicks[i]);
                    float y = toY(rangeTicks[i], rangeMin, rangeMax, grid) + rangeLabelVerticalOffset * density + textHeight(p);
                    drawText(canvas, text, labelLeft, panel.right, y, p);
                }
            }
            if (unitLabelPaint != null) {
                float pad = 4 * density;
                String rangeUnit = axes.series.getRangeUnit();
                if (rangeUnit != null) {
                    drawText(canvas, rangeUnit, grid.left + pad, grid.top + pad + textHeight(unitLabelPaint), unitLabelPaint, 0f);
                }
                String domainUnit = axes.series.getDomainUnit();
                if (domainUnit != null) {
                    drawText(canvas, domainUnit, grid.right - pad, grid.bottom - pad, unitLabelPaint, 1f);
                }
            }
        }
        for (Entry e : entries) {
            double[] domain = domainOf(e.series);
            drawMarkers(canvas, grid, e, domain[0], domain[1]);
        }
    }

    /** The span of the series' x values; 0 to 1 when it has none, one unit when they are all equal. */
    private static double[] domainOf(XYSeries s) {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < s.size(); i++) {
            min = Math.min(min, s.getX(i).doubleValue());
            max = Math.max(max, s.getX(i).doubleValue());
        }
        if (min > max) {
            return new double[] {0, 1};
        }
        return new double[] {min, min == max ? min + 1 : max};
    }

    /** The series' points on screen. */
    private static PointF[] points(XYSeries s, RectF grid, double domainMin, double domainMax) {
        double rangeMin = s.getRangeMin();
        double rangeMax = rangeMaxOf(s);
        PointF[] points = new PointF[s.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(toX(s.getX(i).doubleValue(), domainMin, domainMax, grid),
                    toY(s.getY(i).doubleValue(), rangeMin, rangeMax, grid));
        }
        return points;
    }

    private void drawSeries(Canvas canvas, RectF grid, Entry e, double domainMin, double domainMax) {
        PointF[] points = points(e.series, grid, domainMin, domainMax);
        int n = points.length;
        if (n == 0 || e.formatter == null) {
            return;
        }
        Path line = new Path();
        line.moveTo(points[0].x, points[0].y);
        for (int i = 1; i < n; i++) {
            line.lineTo(points[i].x, points[i].y);
        }
        Paint fillPaint = e.formatter.getFillPaint();
        if (fillPaint != null) {
            Path area = new Path(line);
            area.lineTo(points[n - 1].x, grid.bottom);
            area.lineTo(points[0].x, grid.bottom);
            area.close();
            canvas.drawPath(area, fillPaint);
        }
        if (e.formatter.getLinePaint() != null) {
            canvas.drawPath(line, e.formatter.getLinePaint());
        }
        Paint vertexPaint = e.formatter.getVertexPaint();
        if (vertexPaint != null) {
            for (PointF p : points) {
                canvas.drawCircle(p.x, p.y, 2 * density, vertexPaint);
            }
        }
    }

    /** The marker drawables, which may stand over the grid's edges. */
    private static void drawMarkers(Canvas canvas, RectF grid, Entry e, double domainMin, double domainMax) {
        if (!(e.formatter instanceof MarkerFormatter) || e.series.size() == 0) {
            return;
        }
        MarkerFormatter markers = (MarkerFormatter) e.formatter;
        PointF[] points = points(e.series, grid, domainMin, domainMax);
        int peak = 0;
        for (int i = 1; i < points.length; i++) {
            if (e.series.getY(i).doubleValue() > e.series.getY(peak).doubleValue()) {
                peak = i;
            }
        }
        draw(canvas, markers.getPeakMarker(points[peak]));
        draw(canvas, markers.getStartMarker(points[0]));
        draw(canvas, markers.getEndMarker(points[points.length - 1]));
    }

    private static void draw(Canvas canvas, Drawable drawable) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    private static double rangeMaxOf(XYSeries s) {
        double max = s.getRangeMax();
        return max == s.getRangeMin() ? max + 1 : max;
    }

    /** Tick values from min to max by step; just the two bounds when there is no usable step. */
    private static double[] ticks(double min, double max, double step) {
        if (!(step > 0) || (max - min) / step > 200) {
            return new double[] {min, max};
        }
        int count = (int) Math.floor((max - min) / step + 1e-9) + 1;
        double[] ticks = new double[count];
        for (int i = 0; i < count; i++) {
            ticks[i] = min + i * step;
        }
        return ticks;
    }

    private static float toX(double value, double min, double max, RectF grid) {
        return (float) (grid.left + (value - min) / (max - min) * grid.width());
    }

    private static float toY(double value, double min, double max, RectF grid) {
        return (float) (grid.bottom - (value - min) / (max - min) * grid.height());
    }

    private static RectF inset(RectF r, int[] box, float density) {
        return new RectF(r.left + box[0] * density, r.top + box[1] * density, r.right - box[2] * density, r.bottom - box[3] * density);
    }

    private static float textHeight(Paint p) {
        if (p == null) {
            return 0;
        }
        Paint.FontMetrics fm = p.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** Draws text whose anchor is at x, the anchor being this fraction of the text's width. */
    private static void drawText(Canvas canvas, String text, float x, float baseline, Paint p, float anchor) {
        float width = p.measureText(text);
        canvas.drawText(text, x - anchor * width + alignShift(p) * width, baseline, p);
    }

    /** Draws text inside [left, right], placed there as the paint's alignment says. */
    private static void drawText(Canvas canvas, String text, float left, float right, float baseline, Paint p) {
        canvas.drawText(text, left + alignShift(p) * (right - left), baseline, p);
    }

    /** For this paint's alignment, how far left of x canvas.drawText puts the text, as a fraction of its width. */
    private static float alignShift(Paint p) {
        switch (p.getTextAlign()) {
            case CENTER: return 0.5f;
            case RIGHT: return 1f;
            default: return 0f;
        }
    }
}
