/*
 * Declares a public final class that has no members.
 */
package com.garrovik;

public final class ProfileConstants {
}
