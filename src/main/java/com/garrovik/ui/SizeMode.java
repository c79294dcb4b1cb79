/*
 * Two constants, FIXED and FIT, carrying no data or behavior.
 */
package com.garrovik.ui;

enum SizeMode
{
  FIXED,
  FIT
}
