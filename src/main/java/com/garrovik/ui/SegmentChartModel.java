/*
 * Builds the chart series for one segment leaderboard entry from its recorded streams. The
 * constructor indexes the entry's streams by type in a StreamMap. It then creates elevation,
 * velocity and heart-rate series, and adds cadence and power only when cycling is included. Each
 * StreamSeries looks up its one stream by name when it is constructed, reports a zero count and
 * zero range when that stream is missing, and computes its minimum and maximum once, on first use.
 * Subclasses supply the stream name, paints, icons, axis bounds and value formatting that the
 * chart reads through ChartItem.
 */
package com.garrovik.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.data.Streams;
import com.garrovik.run.R;
import com.garrovik.util.DateFormatter;

import java.util.List;
import java.util.Map;

public class SegmentChartModel {
    /**
     * The series colours are ARGB ints that all share the same 0x88 alpha byte, so each series is
     * drawn partly transparent.
     */
    private final int wattsColor = 0x88663CCC;
    private final int cadenceColor = 0x88F512FF;
    private final int heartRateColor = 0x88FF1010;
    private final int gradeFlatColor = 0x888DEF82;
    private final int gradeGentleColor = 0x888BD188;
    private final int gradeModerateColor = 0x8889C486;
    private final int gradeSteepColor = 0x8880A77F;
    private final int fallbackColor = 0x88007FB6;

    private SegmentLeaderboard.Entry entry;
    boolean includesCycling;
    private List<ChartItem> series;
    private StreamMap streams;

    public SegmentChartModel(SegmentLeaderboard.Entry entry, boolean includesCycling) {
        this.entry = entry;
        this.includesCycling = includesCycling;

        // The map is built before any series, because each series constructor reads its stream
        // from it.
        streams = new StreamMap(entry.getStreams());

        series = com.google.common.collect.Lists.newArrayList();
        series.add(new ElevationSeries(entry, streams));
        series.add(new VelocityMetric(this, entry, streams));
        series.add(new HeartRateSeries(entry, streams));

        if (includesCycling) {
            series.add(new CadenceSeries(entry, streams));
            series.add(new PowerSeries(entry, streams));
        }
    }

    class StreamMap {
        Map<String, Streams.Stream> streamsByType;

        /**
         * The map holds one entry per stream type; if two streams share a type, the later one
         * replaces the earlier.
         */
        StreamMap(Streams.Stream[] streams) {
            streamsByType = com.google.common.collect.Maps.newHashMapWithExpectedSize(streams.length);
            for (Streams.Stream stream : streams) {
                streamsByType.put(stream.getType(), stream);
            }
        }

        final boolean hasStream(String name) {
            return streamsByType.containsKey(name);
        }

        final Streams.Stream getStream(String name) {
            return streamsByType.get(name);
        }

        /**
         * Prefers a recorded watts stream and falls back to watts_calc; returns null when neither
         * exists.
         */
        final String wattsStreamName() {
            return hasStream("watts") ? "watts" : hasStream("watts_calc") ? "watts_calc" : null;
        }
    }

    public boolean hasDistanceStream() {
        return streams.hasStream("distance");
    }

    /**
     * Requires hasDistanceStream to be true, because a missing stream is looked up as null. The
     * list is Guava's fixed-size view over the stream's array, not a copy.
     */
    public List<Double> distanceSamples() {
        return com.google.common.primitives.Doubles.asList(streams.getStream("distance").getData());
    }

    /**
     * Returns the live list, in the order the constructor built it.
     */
    public List<ChartItem> getSeries() {
        return series;
    }

    abstract class StreamSeries implements ChartItem {
        protected final Streams.Stream stream;
        protected final SegmentLeaderboard.Entry entry;
        protected final StreamMap streams;
        private Float cachedMinimum;
        private Float cachedMaximum;
        private boolean selected = true;

        /**
         * streams is assigned before streamName() is called because PowerSeries reads it there.
         * streamName() runs before subclass field initialisers, so overrides must not use subclass
         * fields such as the paints.
         */
        protected StreamSeries(SegmentLeaderboard.Entry entry, StreamMap streams) {
            cachedMinimum = null;
            cachedMaximum = null;

            this.entry = entry;
            this.streams = streams;
            stream = this.streams.getStream(streamName());
        }

        abstract String streamName();
        protected abstract String formatValue(Float value, Resources resources);

        @Override
        public int getCount() {
            return stream == null ? 0 : stream.getData().length;
        }

        @Override
        public boolean hasData() {
            return stream != null;
        }

        /**
         * Throws when the series has no stream, so callers check hasData or getCount first.
         */
        @Override
        public float getValueAt(int position) {
            if (stream == null) throw new IndexOutOfBoundsException();
            return (float) stream.getData()[position];
        }

        @Override
        public Paint getPaintAt(int position) {
            return null;
        }

        @Override
        public String getLabelAt(int position, Resources resources) {
            // The float sample is boxed to a Float, so formatters that check for null never
            // receive null here.
            return formatValue(getValueAt(position), resources);
        }

        @Override
        public String getValueText(Resources resources) {
            return formatValue(getValue(), resources);
        }

        /**
         * Reports the flag that setSelected last stored, which starts out true.
         */
        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Computed on the first call and cached, so later changes to the stream data are not
         * reflected. An empty array yields 0, because Guava's Doubles.min rejects empty input. A
         * missing stream also yields 0, and that result is not cached.
         */
        @Override
        public float getMinimum() {
            if (stream != null) {
                if (cachedMinimum == null) {
                    cachedMinimum = getCount() == 0 ? 0 : (float) com.google.common.primitives.Doubles.min(stream.getData());
                }
                return cachedMinimum;
            } else {
                return 0;
            }
        }

        @Override
        public float getMaximum() {
            if (stream != null) {
                if (cachedMaximum == null) {
                    cachedMaximum = getCount() == 0 ? 0 : (float) com.google.common.primitives.Doubles.max(stream.getData());
                }
                return cachedMaximum;
            } else {
                return 0;
            }
        }

        @Override
        public Paint getStrokePaint() {
            android.graphics.Paint strokePaint = new android.graphics.Paint(getPaint());
            strokePaint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            strokePaint.setStrokeWidth(0);
            strokePaint.setPathEffect(new android.graphics.DashPathEffect(
                                          new float[] { 7.0f, 8.0f }, 0.0f));
            return strokePaint;
        }

        @Override
        public boolean isAreaFilled() {
            return false;
        }
    }

    class ElevationSeries extends StreamSeries {
        /**
         * flatPaint is the stroke paint returned by getPaint; the four fill paints below colour
         * the area under the profile by grade.
         */
        Paint flatPaint = createSeriesPaint(gradeFlatColor);
        Paint basePaint;
        Paint gentlePaint;
        Paint moderatePaint;
        Paint steepPaint;
        private final Streams.Stream distanceStream;
        private final Streams.Stream gradeStream;

        ElevationSeries(SegmentLeaderboard.Entry entry, StreamMap streams) {
            super(entry, streams);

            gradeStream = streams.getStream("grade_smooth");
            distanceStream = streams.getStream("distance");

            basePaint = new Paint();
            basePaint.setStyle(Paint.Style.FILL);
            // The grade paints are copied after the fill style is set but before any colour, so
            // each copy gets only its own colour.
            gentlePaint = new Paint(basePaint);
            moderatePaint = new Paint(basePaint);
            steepPaint = new Paint(basePaint);

            basePaint.setColor(gradeFlatColor);
            gentlePaint.setColor(gradeGentleColor);
            moderatePaint.setColor(gradeModerateColor);
            steepPaint.setColor(gradeSteepColor);
        }

        @Override
        String streamName() {
            return "altitude";
        }

        @Override
        public Paint getPaintAt(int position) {
            Paint paint;
            if (position == 0) {
                paint = basePaint;
            } else {
                // Grade is the percentage rise from the previous sample to this one. For example,
                // distance 100 to 120 and altitude 50 to 51.5 give 1.5 / 20 * 100 = 7.5, which is
                // in the 5 to 10 band and draws moderate. Flat or falling ground is 0 or less,
                // gentle is up to 5, moderate up to 10 and steep above. This reads the distance
                // stream, so one must exist; the first sample uses the flat base paint.
                double deltaDistance = distanceStream.getData()[position] - distanceStream.getData()[position - 1];
                double deltaAltitude = getValueAt(position) - getValueAt(position - 1);
                // When two samples have the same distance, the division is by zero. A rise gives
                // positive infinity and draws steep, and a drop gives negative infinity and draws
                // flat. No change gives NaN, which fails every comparison and also draws steep.
                double grade = deltaAltitude / deltaDistance * 100;
                if (grade <= 0) paint = basePaint;
                else if (grade <= 5) paint = gentlePaint;
                else if (grade <= 10) paint = moderatePaint;
                else paint = steepPaint;
            }
            return paint;
        }

        @Override
        public Paint getPaint() {
            return flatPaint;
        }

        @Override
        public Float getValue() {
            return entry.getAverageGrade();
        }

        /**
         * Labels show the smoothed grade stream rather than the plotted altitude; without that
         * stream every label is the uninitialised placeholder.
         */
        @Override
        public String getLabelAt(int index, Resources resources) {
            return formatValue(gradeStream != null ? (float) gradeStream.getData()[index] : null, resources);
        }

        @Override
        public String getDescription(Resources resources) {
            return resources.getString(R.string.unit_percentage);
        }

        @Override
        public boolean isAreaFilled() {
            return true;
        }

        @Override
        public Paint getStrokePaint() {
            return null;
        }

        @Override
        public Drawable getDotDrawable(Resources resources) {
            return null;
        }

        @Override
        protected String formatValue(Float grade, Resources resources) {
            return grade != null ? DateFormatter.formatNumber(grade, 1) : resources.getString(R.string.stat_uninitialized_no_decimal);
        }

        @Override
        public Drawable getIconDrawable(Context context) {
            return context.getResources().getDrawable(R.drawable.segment_elevation);
        }
    }

    class PowerSeries extends StreamSeries {
        private Paint wattsPaint = createSeriesPaint(wattsColor);

        PowerSeries(SegmentLeaderboard.Entry entry, StreamMap streams) {
            super(entry, streams);
        }

        @Override
        String streamName() {
            return streams.wattsStreamName();
        }

        @Override
        public Paint getPaint() {
            return wattsPaint;
        }

        @Override
        public Float getValue() {
            return entry.getAverageWatts();
        }

        /**
         * The power axis starts at zero whatever the data minimum is.
         */
        @Override
        public float getMinimum() {
            return 0;
        }

        @Override
        public String getDescription(Resources resources) {
            return resources.getString(R.string.unit_watts);
        }

        @Override
        public Drawable getDotDrawable(Resources resources) {
            return resources.getDrawable(R.drawable.segment_power_dot);
        }

        @Override
        protected String formatValue(Float watts, Resources resources) {
            return DateFormatter.formatNumber(watts, 0);
        }

        @Override
        public Drawable getIconDrawable(Context context) {
            return context.getResources().getDrawable(R.drawable.segment_power);
        }
    }

    class CadenceSeries extends StreamSeries {
        private Paint cadencePaint = createSeriesPaint(cadenceColor);

        CadenceSeries(SegmentLeaderboard.Entry entry, StreamMap streams) {
            super(entry, streams);
        }

        @Override
        String streamName() {
            return "cadence";
        }

        @Override
        public Paint getPaint() {
            return cadencePaint;
        }

        @Override
        public Float getValue() {
            return entry.getAverageCadence();
        }

        @Override
        public String getDescription(Resources resources) {
            return resources.getString(R.string.unit_rpm);
        }

        @Override
        public Drawable getDotDrawable(Resources resources) {
            return resources.getDrawable(R.drawable.segment_cadence_dot);
        }

        @Override
        protected String formatValue(Float rpm, Resources resources) {
            return DateFormatter.formatNumber(rpm, 1);
        }

        @Override
        public Drawable getIconDrawable(Context context) {
            return context.getResources().getDrawable(R.drawable.segment_cadence);
        }

        /**
         * Adds ten percent headroom above the cached maximum, so 100 rpm gives an axis top of 110;
         * the bottom is fixed at zero.
         */
        @Override
        public float getMaximum() {
            return super.getMaximum() * 1.1f;
        }

        @Override
        public float getMinimum() {
            return 0;
        }
    }

    class HeartRateSeries extends StreamSeries {
        private Paint heartRatePaint = createSeriesPaint(heartRateColor);

        HeartRateSeries(SegmentLeaderboard.Entry entry, StreamMap streams) {
            super(entry, streams);
        }

        @Override
        String streamName() {
            return "heartrate";
        }

        /**
         * The axis spans at least 50 to 220 and widens only when data falls outside that range.
         * Samples from 90 to 185 plot on 50 to 220, while a peak of 230 raises the top to 230.
         */
        @Override
        public float getMaximum() {
            return Math.max(super.getMaximum(), 220);
        }

        @Override
        public float getMinimum() {
            return Math.min(super.getMinimum(), 50);
        }

        @Override
        public Paint getPaint() {
            return heartRatePaint;
        }

        @Override
        public Float getValue() {
            return entry.getAverageHR();
        }

        @Override
        public String getDescription(Resources resources) {
            return resources.getString(R.string.unit_bpm);
        }

        @Override
        public Drawable getDotDrawable(Resources resources) {
            return resources.getDrawable(R.drawable.segment_heart_dot);
        }

        @Override
        protected String formatValue(Float hr, Resources resources) {
            return hr != null ? DateFormatter.formatNumber(hr, 0) : resources.getString(R.string.stat_uninitialized_no_decimal);
        }

        @Override
        public Drawable getIconDrawable(Context context) {
            return context.getResources().getDrawable(R.drawable.segment_heart);
        }
    }

    /**
     * Creates the paint used by the stroke series: an anti-aliased 2-pixel outline in the given
     * colour, with a grey shadow offset one pixel right and down.
     */
    static Paint createSeriesPaint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setShadowLayer(1.0f, 1.0f, 1.0f, Color.GRAY);
        return paint;
     }
}
