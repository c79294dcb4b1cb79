package com.garrovik;

import android.widget.AdapterView;

import java.util.Comparator;

/**
 * What a list fragment needs from the controller of its sectioned list.
 */
public interface SectionedListController extends AdapterView.OnItemClickListener {
    /**
     * Orders names alphabetically, ignoring case.
     */
    Comparator<String> caseInsensitiveSorter = String.CASE_INSENSITIVE_ORDER;

    /**
     * @return the action bar title, or null to keep the current one
     */
    String getTitle();

    SectionedListAdapter getAdapter();

    void register();

    void unregister();

    boolean isSortable();

    void setFilter(String filter);
}
