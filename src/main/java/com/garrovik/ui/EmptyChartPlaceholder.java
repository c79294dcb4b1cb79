/*
 * Declares a package-private class with no fields or methods.
 */
package com.garrovik.ui;

class EmptyChartPlaceholder {
}
