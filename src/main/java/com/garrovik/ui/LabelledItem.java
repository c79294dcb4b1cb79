/*
 * Holds a list item's id, an optional title and subtitle, and an enabled flag. Only the title and
 * subtitle can change after construction.
 */
package com.garrovik.ui;

public class LabelledItem {

    public final int itemId;
    public String title = null;
    public String subtitle = null;
    public final boolean enabled;

    public LabelledItem(final int itemId, final String title, final String subtitle, final boolean enabled) {
        this.itemId = itemId;
        this.title = title;
        this.subtitle = subtitle;
        this.enabled = enabled;
    }

    /**
     * Starts with no title or subtitle and is enabled.
     */
    public LabelledItem(final int itemId) {
        this(itemId, null, null, true);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

}
