/*
 * Three gear categories: bikes, shoes, and everything else.
 */
package com.garrovik;

enum GearType {
    BIKES,
    SHOES,
    OTHER;
}
