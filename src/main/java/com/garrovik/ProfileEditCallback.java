/*
 * Single-method callback run when a profile edit flow completes.
 */
package com.garrovik;

interface ProfileEditCallback {
  public void onComplete();
}
