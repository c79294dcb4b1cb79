/*
 * Empty package-private class that declares no fields, constructors or methods.
 */
package com.garrovik.util;

class PlaceholderHolder {
}
