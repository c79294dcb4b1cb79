package com.garrovik.ui;

/**
 * Names three chart metrics: elevation, speed and heart rate.
 */
public enum ChartMetric {
    ELEVATION,
    SPEED,
    HEART_RATE,
}
