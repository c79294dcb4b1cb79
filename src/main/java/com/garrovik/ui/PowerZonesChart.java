/*
 * onDraw lays the zone's distribution buckets out left to right as gradient-coloured bars
 * separated by 2-pixel gaps, records each bar's rectangle and top-centre point in bucketBounds,
 * then has drawAxis repeat the same x stepping so ticks and watt labels line up with the bar
 * edges. bindBucketView and bucketLabel fill in text for a single bucket; bucketLabel tells the
 * first and last buckets apart using bucketBounds, so it relies on a prior onDraw.
 */
package com.garrovik.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrovik.data.Zones;
import com.garrovik.run.R;
import com.garrovik.util.ColorGradient;
import com.garrovik.util.DateFormatter;
import com.viewkit.util.PaintUtils;

import java.util.Set;

/**
 * Bar chart of the time spent in each power zone, with a ruler of watt labels below it.
 */
public class PowerZonesChart extends WheelBaseView {

    private final Resources resources;
    private final float density;
    private final int bottomMargin;

    public PowerZonesChart(Context context) {
        super(context);
        zone = null;
        resources = context.getResources();
        density = context.getResources().getDisplayMetrics().density;
        // Height reserved under the bars for the ruler: 41 dp converted to pixels.
        bottomMargin = (int) (41.0f * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (zone == null || zone.getDistributionBuckets() == null) {
            return;
        }

        final Zones.Zone.DistributionBucket[] buckets = zone.getDistributionBuckets();

        final int canvasHeight = getHeight();
        final int width = getWidth();

        // Leave room for the ruler at the bottom, plus a separator height
        final int bottom = canvasHeight - bottomMargin - 2;

        final int bucketCount = zone.getDistributionBuckets().length;
        // Divides the width left after the gaps evenly; for example, width 1000 and 7 buckets give
        // (1000 - 12) / 7 = 141, leaving 1 pixel over, which is passed to findWideIndices, and
        // each index in the returned set draws one pixel wider.
        final int bucketWidth = (width - (bucketCount - 1)*2)/bucketCount;
        final Set<Integer> extraIndices = findWideIndices(width - bucketWidth*bucketCount - 2*(bucketCount-1), bucketCount);

        int maxTime = findMaxTime(buckets);

        ColorGradient gradient = new ColorGradient(buckets.length,
                resources.getColor(R.color.power_chart_start_color),
                resources.getColor(R.color.power_chart_end_color));

        int x;
        bucketBounds.clear();
        x = 0;
        for (int i = 0, len = buckets.length; i < len; i++) {
            final boolean extra = extraIndices.contains(i);

            // Draw the bar for this bucket
            Paint barPaint = new Paint();
            barPaint.setAntiAlias(true);
            barPaint.setStyle(Paint.Style.FILL);
            barPaint.setColor(gradient.getColor(i));

            final Zones.Zone.DistributionBucket bucket = buckets[i];
            // The longest bucket reaches two thirds of the plot height: with bottom 300 and
            // maxTime 600, a 600 s bucket is 200 px tall and a 300 s bucket 100 px; integer
            // division rounds down.
            int barHeight = (bucket.getTime() * bottom * 2) / (maxTime*3);
            // The last bar runs to the right edge, absorbing any rounding remainder.
            int barRight = (i == buckets.length - 1) ? width : x + bucketWidth + (extra ? 1 : 0);
            Rect barRect = new Rect( x, bottom - barHeight, barRight, bottom );
            barRect.sort();
            // Stores the bar rectangle, its top-centre point and the bucket, in bucket order.
            bucketBounds.add(new ZoneBucketBounds(barRect, Pair.create((barRect.left + barRect.right)/2, barRect.top), bucket));

            canvas.drawRect(barRect, barPaint);

            // Must step exactly as drawAxis does, or the ruler ticks drift away from the bars.
            x += bucketWidth + 2 + (extra ? 1 : 0);
        }

        drawAxis(canvas, buckets, extraIndices, bucketWidth, canvasHeight - bottomMargin, canvasHeight);

        super.onDraw(canvas);
    }

    @Override
    protected RelativeLayout inflateOverlay(LayoutInflater inflater, ViewGroup rootView) {
        inflater.inflate(R.layout.power_zones_overlay, rootView);
        return (RelativeLayout) rootView.findViewById(R.id.power_zones_overlay_root);
    }

    @Override
    protected void bindBucketView(View bucketView, Zones.Zone.DistributionBucket bucket, int index) {
        int timeSeconds = bucket.getTime();
        // Percent of totalTime, rounded; for example, 90 s out of 600 s gives 15. It stays 0 when
        // totalTime is 0, avoiding division by zero.
        int percent = 0;
        if (totalTime != 0) {
            percent = Math.round((100.0f * bucket.getTime()) / totalTime);
        }

        String label = bucketLabel(bucket);
        ((TextView) bucketView.findViewById(R.id.power_zones_overlay_power_range)).setText(label);
        ((TextView) bucketView.findViewById(R.id.power_zones_overlay_time_text)).setText(DateFormatter.formatDuration(timeSeconds));
        ((TextView) bucketView.findViewById(R.id.power_zones_overlay_percent_text)).setText(resources.getString(R.string.stat_percent, percent));
    }

    @Override
    protected String bucketLabel(Zones.Zone.DistributionBucket bucket) {
        final String label;

        // Buckets are matched by reference against the first and last entries recorded by onDraw;
        // an empty bucketBounds makes get(0) throw.
        if (bucket == bucketBounds.get(0).bucket) {
            // The first bucket
            label = resources.getString(R.string.activity_pace_power_zones_fragment_watt_label,
                    DateFormatter.formatNumber(bucket.getMin(), 0));
        } else if (bucket == bucketBounds.get(bucketBounds.size() - 1).bucket) {
            // The last bucket
            label = resources.getString(R.string.activity_pace_power_zones_fragment_power_bottom,
                    DateFormatter.formatNumber(bucket.getMin(), 0));
        } else {
            // Middle buckets show min + 1 through max; for example, min 200 and max 250 read 201
            // to 250.
            label = resources.getString(R.string.activity_pace_power_zones_fragment_power_range,
                    DateFormatter.formatNumber(bucket.getMin() + 1.0, 0),
                    DateFormatter.formatNumber(bucket.getMax(), 0));
        }

        return label;
    }

    private void drawAxis(Canvas canvas,
                          Zones.Zone.DistributionBucket[] buckets,
                          Set<Integer> extraIndices,
                          int bucketWidth,
                          final int top,
                          final int bottom) {

        final int canvasWidth = canvas.getWidth();

        // Draw a 2px separator
        Paint separatorPaint = new Paint();
        separatorPaint.setAntiAlias(true);
        separatorPaint.setColor(Color.WHITE);
        separatorPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new Rect( 0, top + 2, canvasWidth, top), separatorPaint);

        // Draw the ruler background
        Paint backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(resources.getColor(R.color.graph_ruler_background_color));
        backgroundPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new Rect(0, bottom, canvasWidth, top), backgroundPaint);

        // Set up a text paint
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(resources.getColor(R.color.dark_text));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textPaint.getTextSize() * density);
        textPaint.setTextAlign(Paint.Align.CENTER);

        int x;
        // Ticks start 3 dp below the ruler top; long ticks are 8 dp and short ones 65 percent of
        // that.
        int tick1 = (int) (top + 3*density);
        float tickLength = 8*density;
        float longTickEnd = tick1 + tickLength;
        float shortTickEnd = (float)tick1 + (float)(0.65 * tickLength);
        // The text baseline sits half the margin below the tick start, moved down by half the text
        // height to centre it vertically; bottomMargin / 2 is integer division.
        float text = (float)tick1 + (float)(bottomMargin/2) + PaintUtils.getTextHeight(textPaint)/2.0f;
        x = 0;
        for (int i = 0, len = buckets.length; i < len; i++) {
            final boolean extra = extraIndices.contains(i);
            final Zones.Zone.DistributionBucket bucket = buckets[i];

            // Draw tick and number label
            if (i != 0) {
                float tickEnd;
                // Boundaries on whole hundreds of watts, such as min 300, get a label and a long
                // tick, unless the bucket's max is 0; every other boundary gets a short tick.
                if (bucket.getMin() % 100 == 0 && bucket.getMax() != 0) {
                    canvas.drawText(resources.getString(R.string.activity_pace_power_zones_fragment_watt_label,
                                    DateFormatter.formatNumber(bucket.getMin(), 0)),
                            x - 0.5f, text, textPaint);
                    tickEnd = longTickEnd;
                } else {
                    tickEnd = shortTickEnd;
                }
                // The 1-pixel tick covers x - 1 to x, the last pixel of the gap before this bar;
                // the label above is centred on it at x - 0.5.
                canvas.drawRect(new RectF(x - 1, tick1, x, tickEnd), textPaint);
            }

            // Draw tick in middle of bucket
            int bx = x + (bucketWidth/2);
            canvas.drawRect(new RectF(bx, tick1, bx + 1, shortTickEnd), textPaint);

            x += bucketWidth + 2 + (extra ? 1 : 0);
        }
    }
}
