/*
 * Abstract base for list screens backed by a SectionedListController. A subclass assigns listView
 * (and rootView and dialogPanel) in onCreateView, then calls setupListView. That call sets the
 * action bar title, installs a loading view, connects the controller's adapter to the list and
 * routes item clicks to the controller. The controller is registered on resume and unregistered on
 * pause, and sorting and filtering are delegated to it.
 */
package com.garrovik;

import android.view.LayoutInflater;
import android.view.View;

import com.foound.widget.AmazingListView;
import com.garrovik.persistence.Gateway;
import com.garrovik.run.R;
import com.garrovik.ui.DialogPanel;
import com.garrovik.util.AppLog;

public abstract class StravaListFragment extends StravaBaseFragment {
    protected View rootView;
    protected AmazingListView listView;
    protected DialogPanel dialogPanel;

    protected abstract SectionedListController getListController();

    protected void setupListView(final LayoutInflater inflater) {
        // Without a list view the call only logs and leaves the fragment unwired, so listView must
        // be assigned before this call.
        if (listView == null) {
            AppLog.verbose("StravaListFragment",
                    "Subclass of StravaListFragment did not assign |mListView| - fragment not setup!");
        } else {
            // A null title keeps the action bar's current title.
            if (getListController().getTitle() != null) {
                getSherlockActivity().getSupportActionBar().setTitle(getListController().getTitle());
            }
            final View loadingView = inflater.inflate(R.layout.feed_loading, null);
            // clicks on the loading view are handled by this fragment
            if (loadingView != null) {
                loadingView.setOnClickListener(new FragmentClickListener(this));
            }
            listView.setLoadingView(loadingView);

            final SectionedListAdapter adapter = getListController().getAdapter();
            // The adapter is given its list view before being set on it.
            adapter.setListView(listView);
            listView.setAdapter(adapter);

            // listen for clicks
            listView.setOnItemClickListener(getListController());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so the controller is registered only while the
        // fragment is resumed.
        this.getListController().register();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.getListController().unregister();
    }

    public DialogPanel getPanel() {
        return dialogPanel;
    }

    /**
     * @return true if the list can be sorted
     */
    public boolean isSortable() {
        return this.getListController() != null && this.getListController().isSortable();
    }

    public void setSearchQuery(final String searchText) {
        this.getListController().setFilter(searchText);
    }

    public Gateway getGateway() {
        return getStravaApp().getGateway();
    }
}
