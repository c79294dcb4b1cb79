/*
 * Turns an activity's streams into arrays for plotting and into axis tick arrays of {lower, upper,
 * step} for altitude, speed and heart rate, plus a distance tick step. Streams can be swapped with
 * setStreams and are read again on every call, so nothing is cached. Each value getter returns
 * null when its stream is missing; distance and altitude samples are converted to display units
 * while heart rate and velocity come back as stored. The altitude and speed tick builders share
 * computeMinMax, addRangePadding and expandToMinSpan, which edit a two-element {min, max} array in
 * place.
 */
package com.garrovik.ui;

import com.garrovik.data.Streams;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.util.GeoUtils;

public class ChartDataSource {

    private Streams streams;

    public ChartDataSource(Streams streams) {
        this.streams = streams;
    }

    public void setStreams(Streams streams) {
        this.streams = streams;
    }

    public int[] getAltitudeTicks() {
        int[] ticks = null;

        if (hasAltitudeStream()) {
            double[] range = computeMinMax(this.streams.getAltitudeStream().getData());

            addRangePadding(range);

            final double MIN_ELE_DOMAIN_METERS = 400d; // 400m or 1300 feet

            expandToMinSpan(range, MIN_ELE_DOMAIN_METERS);

            int minEle;
            int maxEle;

            boolean isStandardUnit = StravaPreference.isStandardUnits();
            if (isStandardUnit) {
                maxEle = (int)GeoUtils.metersToFeet(range[1]);
                minEle = (int)GeoUtils.metersToFeet(range[0]);
            }
            else {
                maxEle = (int)range[1];
                minEle = (int)range[0];
            }

            // Example in meters: samples 120 to 250 pad to 100.5 to 269.5, widen to 0 to 400, so
            // eleRange 400 takes steps 500, 250, 100, 50 and stops at 25 because 400/25 = 16
            // reaches 12, leaving a step of 50.
            int eleRange = maxEle - minEle;
            int[] options = new int[]{1000, 500, 250, 100, 50, 25};
            int majorEleStep = options[0];
            int targetCount = 12;

            // smallest step that keeps the tick count below the target
            for (int candidate : options) {
                if (eleRange / candidate >= targetCount) {
                    break;
                }
                majorEleStep = candidate;
            }

            // The lower bound rounds down to a step multiple and the upper bound is one step past
            // maxEle's rounded-down multiple, so 0 to 400 with step 50 gives {0, 450, 50}.
            ticks = new int[] {minEle / majorEleStep * majorEleStep, (maxEle / majorEleStep + 1) * majorEleStep, majorEleStep};
        }

        return ticks;
    }

    public double[] getSpeedTicks() {
        double[] ticks = null;
        if (hasVelocityStream()) {
            double[] range = computeMinMax(streams.getVelocitySmoothStream().getData());
            addRangePadding(range);

            // minimum max speed range in meters per second
            final double MIN_MAX_RANGE_METERS_PER_SECOND = 22.0;

            // The span is widened to at least 22 and then clamped to 0 to 33, which can shrink it
            // again: a padded 19 to 41 becomes 19 to 33.
            expandToMinSpan(range, MIN_MAX_RANGE_METERS_PER_SECOND);
            clampRange(range, 0.0, 33.0);

            double maxRange = range[1] - range[0];

            double roundTo = 0;
            double candidate = 1;

            boolean isStandardUnit = StravaPreference.isStandardUnits();

            double largeStep = 0;
            if (isStandardUnit) {
                largeStep = GeoUtils.mphToMetersPerSecond(5);
            } else {
                largeStep = GeoUtils.kphToMetersPerSecond(5);
            }

            // Tries 1, 2, 3 and so on times largeStep and keeps the first whose tick count
            // span/step is at most 12; if largeStep were 2 with a span of 30, 30/2 = 15 fails and
            // 30/4 = 7.5 passes, so roundTo is 4.
            while(roundTo == 0) {

                if ((maxRange / (largeStep * candidate)) <= 12) {
                    roundTo = (largeStep * candidate);
                }
                candidate++;
            }

            // The clamp keeps range[0] at 0 or above, so the cast truncation rounds it down; the
            // upper bound always adds one step, so 8 with roundTo 4 becomes 12.
            range[0] = (int) (range[0] / roundTo) * roundTo;
            range[1] = ((int) (range[1] / roundTo) + 1) * roundTo;

            ticks = new double[] {range[0], range[1], roundTo};
        }
        return ticks;
    }

    /**
     * Uses fixed bands rather than the data range: the highest smoothed velocity is compared with
     * toDisplayPace of 6, 4, 3 and 2.4 in that order, and the first it falls below picks the step,
     * with only the first band raising maxSpeed from 12 to 18. The result is ordered {minSpeed,
     * converted step, converted max}.
     */
    public double[] getPaceTicks() {

        double[] ticks = null;

        if (hasVelocityStream()) {
            boolean isStandardUnit = StravaPreference.isStandardUnits();

            double minSpeed = 0.0;
            double maxSpeed = 12.0;
            double stepSpeed = 3.0;

            double avgSpeed = 0;
            if (streams.getVelocitySmoothStream().getData() != null &&
                    streams.getVelocitySmoothStream().getData().length > 0) {
                avgSpeed = com.google.common.primitives.Doubles.max(streams.getVelocitySmoothStream().getData());
            }

            if (avgSpeed < toDisplayPace(6, isStandardUnit)) {
                stepSpeed = 4.5;
                maxSpeed = 18.0;
            } else if (avgSpeed < toDisplayPace(4, isStandardUnit)) {
                stepSpeed = 3.0;
            } else if (avgSpeed < toDisplayPace(3, isStandardUnit)) {
                stepSpeed = 2.4;
            } else if (avgSpeed < toDisplayPace(2.4, isStandardUnit)) {
                stepSpeed = 2.0;
            } else {
                stepSpeed = 1.5;
            }

            ticks = new double[]{minSpeed, toDisplayPace(stepSpeed, isStandardUnit), toDisplayPace(maxSpeed, isStandardUnit)};
        }
        return ticks;
    }

    /**
     * Turns the minutes value into seconds and passes it to the per-mile or per-km GeoUtils
     * conversion chosen by the unit preference.
     */
    private double toDisplayPace(double minutesPerMile, boolean isStandardUnit) {
        return isStandardUnit ? GeoUtils.secondsPerMile(minutesPerMile * 60) : GeoUtils.secondsPerKm(minutesPerMile * 60);
    }

    public int[] getHeartRateTicks() {
        // fixed heart rate range and step
        return new int[] {0, 250, 25};
    }

    /**
     * Uses the first-to-last span in display units: above 200 the span is truncated to whole
     * hundreds and times 10, so 456.7 gives 456 / 100 * 10 = 40; above 50 it is 10, above 10 it is
     * 5, otherwise, and for an empty or missing stream, 1.
     */
    public int getDistanceTickStep() {
        int ticks = 1;
        if (streams != null && streams.getDistanceStream() != null) {
            double[] distances = streams.getDistanceStream().getData();
            if (distances.length != 0) {
                double absoluteDistance = GeoUtils.toDisplayDistance(distances[distances.length - 1]) - GeoUtils.toDisplayDistance(distances[0]);
                if (absoluteDistance > 200) {
                    ticks = (int)absoluteDistance / 100 * 10;
                } else if (absoluteDistance > 50) {
                    ticks = 10;
                }
                else if (absoluteDistance > 10) {
                    ticks = 5;
                }
            }
        }
        return ticks;
    }

    public double[] getDistanceValues() {
        double[] values;
        if (!hasDistanceStream()) {
            values = null;
        }
        else {
            double[] distanceMetersValues = streams.getDistanceStream().getData();
            values = new double[distanceMetersValues.length];
            for (int i = 0; i < distanceMetersValues.length; ++i) {
                values[i] = GeoUtils.toDisplayDistance(distanceMetersValues[i]);
            }
        }

        return values;

    }

    /**
     * Only the first and last samples, used for the flat average lines; an empty stream gives {0,
     * 0}.
     */
    public double[] getDistanceRange() {
        double[] values;
        if (!hasDistanceStream()) {
            values = null;
        }
        else {
            double[] distanceMetersValues = streams.getDistanceStream().getData();
            values = new double[] {0.0, 0.0};
            if (distanceMetersValues.length >= 1) {
                values[0] = GeoUtils.toDisplayDistance(distanceMetersValues[0]);
                values[1] = GeoUtils.toDisplayDistance(distanceMetersValues[distanceMetersValues.length-1]);
            }
        }

        return values;
    }

    public double[] getAltitudeValues() {
        double[] values;
        if (!hasAltitudeStream()) {
            values = null;
        }
        else {
            double[] elevationMetersValues = streams.getAltitudeStream().getData();
            values = new double[elevationMetersValues.length];
            for (int i = 0; i < elevationMetersValues.length; ++i) {
                values[i] = GeoUtils.toDisplayElevation(elevationMetersValues[i]);
            }
        }
        return values;
    }

    public double[] getHeartRateValues() {
        double[] values;
        if (!hasHeartRateStream()) {
            values = null;
        }
        else {
            values = streams.getHeartrateStream().getData();
        }
        return values;
    }

    /**
     * Left as raw velocity; AxisLabelFormatter converts the tick values when labelling.
     */
    public double[] getSpeedValues() {
        double[] values;
        if (!hasVelocityStream()) {
            values = null;
        }
        else {
            values = streams.getVelocitySmoothStream().getData();
        }
        return values;
    }

    private boolean hasHeartRateStream() {
        return streams != null && streams.getHeartrateStream() != null;
    }

    public boolean hasAltitudeStream() {
        return streams != null && streams.getAltitudeStream() != null;
    }

    public boolean hasDistanceStream() {
        return streams != null && streams.getDistanceStream() != null;
    }

    private boolean hasVelocityStream() {
        return streams != null && streams.getVelocitySmoothStream() != null;
    }

    /**
     * Null or empty input gives {0, 0}, which padding leaves at zero width and expandToMinSpan
     * then widens, for altitude to 0 to 400.
     */
    private double[] computeMinMax(double[] values) {
        double[] range;
        if (values == null || values.length == 0) {
            range = new double[] {0, 0};
        }
        else {
            double min = Double.POSITIVE_INFINITY;
            double max = Double.NEGATIVE_INFINITY;
            for (double val : values) {
                if (val > max) {
                    max = val;
                }
                if (val < min) {
                    min = val;
                }
            }
            range = new double[] {min, max};
        }
        return range;
    }

    /**
     * Example: {100.5, 269.5} with minSpan 400 needs 115.5 on each side; the lower end would drop
     * below 0, so it becomes 0 and the upper end 400. A lower end already at or below 0 stays
     * where it is when moving it down would go further negative.
     */
    private void expandToMinSpan(double[] range, double minSpan) {
        double currentRange = range[1] - range[0];
        if (currentRange < minSpan) {
            double neededRangeHalf = (minSpan - currentRange) / 2;
            if (range[0] - neededRangeHalf >= 0) {
                range[0] -= neededRangeHalf;
            }
            else if (range[0] > 0) {
                range[0] = 0;
            }

            range[1] = range[0] + minSpan;
        }
    }

    private void clampRange(double[] range, double min, double max) {
        range[0] = Math.max(range[0], min);
        range[1] = Math.min(range[1], max);
    }

    /**
     * Pads each end by 0.15 of the span (0.075 * 2), so 100 to 300 becomes 70 to 330. A positive
     * minimum that padding would push below 0 becomes 0 instead, while a negative minimum is
     * padded further down.
     */
    private void addRangePadding(double[] range) {
        double currentRange = range[1] - range[0];
        double halfPadding = 0.075 * 2 * currentRange;

        if (range[0] - halfPadding >= 0 || range[0] < 0) {
            range[0] -= halfPadding;
        }
        else {
            range[0] = 0;
        }
        range[1] += halfPadding;
    }

}
