/*
 * Two sport choices, cycling and running, used to pick which data is shown.
 */
package com.garrovik;

public enum SportType {
  CYCLING, RUNNING;
}
