// Stand-in for the chart library's axis label formatter interface (obfuscated com.a.d.b_2), which no registry serves.
package com.a.d;

/**
 * Turns an axis value of a series into the text of its label.
 */
public interface LabelFormatter {
    String format(Number value);
}
