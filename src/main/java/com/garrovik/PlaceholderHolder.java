/*
 * Declares an empty package-private class with no members.
 */
package com.garrovik;

class PlaceholderHolder {
}
