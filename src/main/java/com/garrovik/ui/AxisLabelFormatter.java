/*
 * Formats range-axis values, taken as meters per second, into labels: rides show speed in mph or
 * km/h through NumberLabelFormat, runs show pace per mile or per km as a duration. The isRide flag
 * and unit preference are read on every call, so labels follow changes to either.
 */
package com.garrovik.ui;

import com.garrovik.prefs.StravaPreference;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.GeoUtils;

class AxisLabelFormatter implements com.a.d.LabelFormatter {
    final ActivityChartController owner;

    AxisLabelFormatter(ActivityChartController owner) {
        this.owner = owner;
    }

    @Override
    public String format(Number number) {
        // A null value is labelled 0.
        if (number == null) {
            return "0";
        } else {
            String formatted;
            double metersPerSecond = number.doubleValue();
            boolean isStandardUnits = StravaPreference.isStandardUnits();
            if (this.owner.isRide) {
                double unitSpeed = isStandardUnits ? GeoUtils.metersPerSecondToMph(metersPerSecond) : GeoUtils.metersPerSecondToKph(metersPerSecond); 
                formatted = com.a.d.NumberLabelFormat.getInstance().format(Double.valueOf(unitSpeed));
            }
            else {
                double seconds = isStandardUnits ? GeoUtils.roundedSecondsPerMile(metersPerSecond) : GeoUtils.roundedSecondsPerKm(metersPerSecond);
                formatted = DateFormatter.formatDuration(seconds);
            }
            return formatted;
        }
    }

}
