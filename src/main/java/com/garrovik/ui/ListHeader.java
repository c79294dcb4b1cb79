/*
 * Abstract base for section headers. The start position and section index are fixed at
 * construction, while the row count starts at 0 and is set later through setCount. Subclasses
 * build the shown label from textResId and argument.
 */
package com.garrovik.ui;

import android.content.res.Resources;

/**
 * The header of one section of a sectioned list: its label, the position of its first row and the
 * number of its rows.
 */
public abstract class ListHeader {
    protected final int textResId;
    protected final String argument;
    public final int startPosition;
    public final int section;
    private int count;

    public ListHeader(int textResId, String argument, int startPosition, int section) {
        this.textResId = textResId;
        this.argument = argument;
        this.startPosition = startPosition;
        this.section = section;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public abstract CharSequence getLabel(Resources resources);
}
