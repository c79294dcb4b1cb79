/*
 * An immutable record of one feed section: contains tells whether a list row falls inside it, and
 * toString gives only the title.
 */
package com.garrovik.ui;

/**
 * One section of the feed list: the rows from position (inclusive) to end (exclusive).
 */
public class FeedSection {
    public final String title;
    public final int count;
    public final int index;
    public final int position;
    public final int end;

    public FeedSection(String title, int count, int index, int start, int end) {
        this.title = title;
        this.count = count;
        this.index = index;
        this.position = start;
        this.end = end;
    }

    /**
     * With position 3 and end 7, rows 3 to 6 match, and row 7 belongs to the next section.
     */
    public boolean contains(int listPosition) {
        return listPosition >= position && listPosition < end;
    }

    @Override
    public String toString() {
        return title;
    }
}
