// Stand-in for the chart library's number formatter (obfuscated com.a.d.e), which no registry serves.
package com.a.d;

import java.text.DecimalFormat;

/**
 * Formats axis numbers with at most one decimal: 12 gives "12", 12.25 gives "12.3".
 */
public class NumberLabelFormat {
    private static final NumberLabelFormat INSTANCE = new NumberLabelFormat();

    public static NumberLabelFormat getInstance() {
        return INSTANCE;
    }

    public String format(Double value) {
        // DecimalFormat is not thread-safe, so each call makes its own.
        return new DecimalFormat("0.#").format(value);
    }
}
