package com.garrovik;

/**
 * Something that can load its latest data again.
 */
public interface Refreshable {
    void refresh();
}
