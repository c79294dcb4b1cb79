// Stand-in for the chart library's series (obfuscated com.a.e.r), which no registry serves.
package com.a.e;

import com.a.d.LabelFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Points paired by index, with the axes the plot draws when this series sets them: units, range
 * bounds, tick steps and a range label formatter. Without bounds the range is the data's own.
 */
public class XYSeries {
    private final List<Number> xValues;
    private final List<Number> yValues;
    private final String title;
    private String domainUnit;
    private String rangeUnit;
    private Number rangeMin;
    private Number rangeMax;
    private double rangeStep;
    private double domainStep;
    private LabelFormatter labelFormatter;

    public XYSeries(List<? extends Number> xValues, List<? extends Number> yValues, String title) {
        this.xValues = new ArrayList<Number>(xValues);
        this.yValues = new ArrayList<Number>(yValues);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int size() {
        return Math.min(xValues.size(), yValues.size());
    }

    public Number getX(int index) {
        return xValues.get(index);
    }

    public Number getY(int index) {
        return yValues.get(index);
    }

    public void setDomainUnit(String unit) {
        this.domainUnit = unit;
    }

    public String getDomainUnit() {
        return domainUnit;
    }

    public void setRangeUnit(String unit) {
        this.rangeUnit = unit;
    }

    public String getRangeUnit() {
        return rangeUnit;
    }

    public void setRangeBoundaries(Number min, Number max) {
        this.rangeMin = min;
        this.rangeMax = max;
    }

    /** The lower range bound: the one set, else the smallest y value. */
    public double getRangeMin() {
        if (rangeMin != null) {
            return rangeMin.doubleValue();
        }
        double min = Double.POSITIVE_INFINITY;
        for (int i = 0; i < size(); i++) {
            min = Math.min(min, getY(i).doubleValue());
        }
        return size() == 0 ? 0 : min;
    }

    /** The upper range bound: the one set, else the largest y value. */
    public double getRangeMax() {
        if (rangeMax != null) {
            return rangeMax.doubleValue();
        }
        double max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < size(); i++) {
            max = Math.max(max, getY(i).doubleValue());
        }
        return size() == 0 ? 1 : max;
    }

    /** The mode is always INCREMENT_BY_VAL: the step is in the series' own units. */
    public void setRangeStep(StepMode mode, double step) {
        this.rangeStep = step;
    }

    public double getRangeStep() {
        return rangeStep;
    }

    public void setDomainStep(StepMode mode, double step) {
        this.domainStep = step;
    }

    public double getDomainStep() {
        return domainStep;
    }

    public void setLabelFormatter(LabelFormatter formatter) {
        this.labelFormatter = formatter;
    }

    public LabelFormatter getLabelFormatter() {
        return labelFormatter;
    }
}
