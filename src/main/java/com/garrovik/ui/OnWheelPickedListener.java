/*
 * WheelPickerDialog calls this with itself when its OK button is clicked, before the dialog is
 * dismissed.
 */
package com.garrovik.ui;

public interface OnWheelPickedListener {
    void onPicked(WheelPickerDialog wheelPickerDialog);
}
