/*
 * Enumerates OFF, CW, CCW and EITHER, with no fields or methods.
 */
package com.garrovik.ui;

enum RotationMode
{
  OFF, CW, CCW, EITHER
}
