/*
 * Callback pair that receives the save dialog when an item is selected and when it is deselected.
 */
package com.garrovik;

public interface DialogItemListener {
    public void onItemSelected(SaveActivityDialog currentDialog);

    public void onItemDeselected(SaveActivityDialog currentDialog);
}
