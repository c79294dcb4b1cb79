/*
 * Pairs display text with the value it stands for. toString returns the text, so printing an item
 * shows its label.
 */
package com.garrovik.ui;

public class WheelItem<T> {
    final WheelPickerDialog dialog;
    private final String text;
    private final T value;

    public WheelItem(WheelPickerDialog dialog, String text, T value) {
        this.dialog = dialog;
        this.text = text;
        this.value = value;
    }

    public T getValue() {
        return this.value;
    }

    public String toString() {
        return this.text;
    }
}
