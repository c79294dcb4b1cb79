// Stand-in for the chart library's axis step mode enum (obfuscated com.a.e.y), which no registry serves.
package com.a.e;

/**
 * How an axis step is given: INCREMENT_BY_VAL is a distance between ticks in the series' own units.
 */
public enum StepMode {
    INCREMENT_BY_VAL
}
