// Stand-in for the chart library's plot border style enum (obfuscated com.a.d_2), which no registry serves.
package com.a;

/**
 * The outline of a plot's background: square corners, or rounded with the radii given beside it.
 */
public enum BorderStyle {
    SQUARE,
    ROUNDED
}
