/*
 * Draws a pace zone's time distribution as a row of coloured bars and fills the overlay views that
 * describe each bucket. The zone, the bucket bounds list and the total time come from
 * WheelBaseView. onDraw rebuilds the bounds with each bar's rectangle and tooltip point before
 * calling the base draw. Labels format bucket limits as pace per km or per mile, chosen once when
 * the view is built.
 */
package com.garrovik.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrovik.data.Zones;
import com.garrovik.data.Zones.Zone.DistributionBucket;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.GeoUtils;

import java.util.Map;

/** A bar chart specific to pace zones */
public class PaceZoneBarChart extends WheelBaseView {

    /**
     * Captured from the units preference at construction, so later preference changes don't reach
     * this view.
     */
    final private boolean metric;
    private Resources resources;
    /**
     * Paint for the last configured colour, reused for any buckets beyond the colour list.
     */
    private final Paint lastPaint;
    private final Map<Integer, Paint> paints;

    public PaceZoneBarChart(Context context) {
        super(context);
        zone = null;
        resources = context.getResources();
        metric = !StravaPreference.isStandardUnits();

        // One fill paint is made per entry of pace_zone_colors and keyed by index, so bucket i
        // uses colour i. Entries without a colour fall back to black.
        paints = com.google.common.collect.Maps.newHashMapWithExpectedSize(6);
        Paint paint = null;
        TypedArray colors = resources.obtainTypedArray(R.array.pace_zone_colors);
        for (int index = 0; index < colors.length(); index++) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors.getColor(index, Color.BLACK));
            paints.put(index, paint);
        }
        lastPaint = paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (zone != null && zone.getDistributionBuckets() != null) {
            Zones.Zone.DistributionBucket[] buckets = zone.getDistributionBuckets();
            int bucketCount = buckets.length;
            // Bars are separated by 2-pixel gaps, so a width of 300 with 5 buckets gives (300 - 8)
            // / 5 = 58 pixels per bar.
            int barWidth = (getWidth() - ((bucketCount - 1) * 2)) / bucketCount;
            int barBottom = getHeight() - 3;
            final int maxTime = findMaxTime(buckets);
            int start = 0;

            // Bounds are rebuilt on each draw so they match the current size and buckets.
            this.bucketBounds.clear();
            for (int i = 0; i < buckets.length; i++) {
                Paint paint = paints.get(i);
                if (paint == null) {
                    AppLog.warn("PaceZoneBarChart", "More buckets than paints for pace zone");
                    paint = lastPaint;
                }
                Zones.Zone.DistributionBucket bucket = buckets[i];
                // Heights are scaled so the longest bucket reaches two thirds of barBottom. With
                // barBottom 150, a bucket at maxTime is 100 pixels tall and one at half of it is
                // 50.
                int barHeight = ((bucket.getTime() * barBottom) * 2) / (maxTime * 3);
                int end = start + barWidth;
                if (i == buckets.length - 1) {
                    // The last bar runs to the right edge, taking up pixels lost to integer
                    // division.
                    end = getWidth();
                }
                Rect bar = new Rect(start, barBottom - barHeight, end, barBottom);
                bar.sort();
                // The tooltip anchor is the top centre of the bar.
                Pair<Integer, Integer> tooltipPosition = Pair.create((bar.left + bar.right) / 2, bar.top);
                canvas.drawRect(bar, paint);
                bucketBounds.add(new ZoneBucketBounds(bar, tooltipPosition, bucket));
                start += barWidth + 2;
            }
            super.onDraw(canvas);
        }
    }

    @Override
    protected RelativeLayout inflateOverlay(LayoutInflater inflater, ViewGroup parent) {
        inflater.inflate(R.layout.pace_zones_overlay, parent);
        return (RelativeLayout) parent.findViewById(R.id.pace_zones_overlay_root);
    }

    @Override
    protected void bindBucketView(View view, DistributionBucket bucket, int index) {
        int bucketTime = bucket.getTime();
        // Share of the total time, rounded to a whole percent: 90 of 360 seconds gives 25, and a
        // zero total gives 0.
        int percent = (totalTime == 0) ? 0 : Math.round(((float)(bucket.getTime()) * 100) / totalTime);
        String bucketRange = bucketLabel(bucket);
        // Zone names are looked up by bucket index, so the name array needs an entry for every
        // bucket.
        String[] paceZoneNames = resources.getStringArray(R.array.pace_zones);
        ((TextView) view.findViewById(R.id.pace_zones_overlay_zone_name)).setText(paceZoneNames[index]);
        ((TextView) view.findViewById(R.id.pace_zones_overlay_pace_range)).setText(bucketRange);
        ((TextView) view.findViewById(R.id.pace_zones_overlay_time_text)).setText(DateFormatter.formatDuration(bucketTime));
        ((TextView) view.findViewById(R.id.pace_zones_overlay_percent_text)).setText(resources.getString(R.string.stat_percent, percent));
    }

    private String formatPace(double secondsPerDistanceUnit, boolean metric) {
        // Picks the per-km or per-mile rounding helper by the metric flag and formats its result
        // as a duration.
        return DateFormatter.formatDuration(metric ? GeoUtils.roundedSecondsPerKm(secondsPerDistanceUnit) : GeoUtils.roundedSecondsPerMile(secondsPerDistanceUnit));
    }

    @Override
    public String bucketLabel(DistributionBucket bucket) {
        // A min of 0 marks the open-ended bucket labelled from its max, and a max of -1 marks the
        // one labelled from its min. Other buckets show max then min as a range.
        return (bucket.getMin() == 0) ?
                resources.getString(R.string.activity_pace_power_zones_fragment_pace_above, formatPace(bucket.getMax(), metric)) :
                (bucket.getMax() == -1) ?
                        resources.getString(R.string.activity_pace_power_zones_fragment_pace_up_to, formatPace(bucket.getMin(), metric)) :
                        resources.getString(R.string.activity_pace_power_zones_fragment_pace_range, formatPace(bucket.getMax(), metric), formatPace(bucket.getMin(), metric));
    }

    /**
     * Same three cases as bucketLabel, split into a title and an optional subtitle.
     */
    public void bindButtonLabels(DistributionBucket bucket, LabelledItem labels) {
        if (bucket.getMin() == 0) {
            labels.setTitle(resources.getString(R.string.activity_zone_buttons_range_greater_than, formatPace(bucket.getMax(), metric)));
            // Open-ended buckets get a single line, so the subtitle is set to null.
            labels.setSubtitle(null);
        } else if (bucket.getMax() == -1) {
            labels.setTitle(resources.getString(R.string.activity_zone_buttons_range_less_than, formatPace(bucket.getMin(), metric)));
            labels.setSubtitle(null);
        } else {
            labels.setTitle(resources.getString(R.string.activity_zone_buttons_range_line_1, formatPace(bucket.getMax(), metric)));
            labels.setSubtitle(resources.getString(R.string.activity_zone_buttons_range_line_2, formatPace(bucket.getMin(), metric)));
        }
    }



}
