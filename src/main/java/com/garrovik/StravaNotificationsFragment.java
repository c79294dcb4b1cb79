/*
 * Shows the notifications list. onCreateView inflates the layout and assigns the parent's
 * rootView, dialogPanel and listView. It then creates a NotificationListDataProvider as the list
 * controller, lets setupListView wire it up, and adds a pinned section header.
 */
package com.garrovik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.foound.widget.AmazingListView;
import com.garrovik.run.R;
import com.garrovik.ui.DialogPanel;

public class StravaNotificationsFragment extends StravaListFragment {
    private NotificationListDataProvider notificationsController;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notifications_list, null);
        dialogPanel = (DialogPanel) rootView.findViewById(R.id.dialog_panel);

        listView = (AmazingListView) rootView.findViewById(R.id.notifications_listview);

        // Created before setupListView, which reads it through getListController.
        notificationsController = new NotificationListDataProvider(this);

        setupListView(inflater);

        // set up the pinned section header
        final View headerView = inflater.inflate(R.layout.athlete_list_header, listView, false);
        // The header was inflated against listView for its layout params without being attached,
        // and is then handed to the list as its pinned header.
        listView.setPinnedHeaderView(headerView);

        return rootView;
    }

    @Override
    protected SectionedListController getListController() {
        return notificationsController;
    }
}
