package com.garrovik.ui;

import android.widget.RadioButton;

/**
 * Interface for handling events when a new tab is selected in a {@link com.garrovik.ui.StravaTabGroup}
 */
public interface TabGroupListener {

    /**
     * Called when the active tab changes in the {@link com.garrovik.ui.StravaTabGroup}.
     *
     * @param tabGroup  the tab group that generated this event
     * @param tabView   the new tab that has been switched to
     * @param index     is the index in the group for this particular tab
     */
    void onTabChecked(StravaTabGroup tabGroup, RadioButton tabView, int index);
}
