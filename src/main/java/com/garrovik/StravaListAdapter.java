package com.garrovik;

import android.os.Handler;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;

import com.google.common.collect.Lists;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.ResultListener;
import com.garrovik.ui.DialogPanel;
import com.garrovik.ui.ListHeader;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Controller of a sectioned list: loads the items through the gateway, sorts them, has the
 * subclass build the section headers and hands them to its SectionedListAdapter.
 */
public abstract class StravaListAdapter<T> implements SectionedListController {
    protected final StravaListFragment fragment;
    protected T[] items;
    protected final List<ListHeader> sections = Lists.newArrayList();
    protected final SparseIntArray positionToSection = new SparseIntArray();
    protected final DetachableResultReceiver resultReceiver = new DetachableResultReceiver(new Handler());
    private ResultListener loadCallback;

    @SuppressWarnings("unchecked")
    public StravaListAdapter(StravaListFragment fragment) {
        this.fragment = fragment;
        this.items = (T[]) Array.newInstance(getItemClass(), 0);
    }

    /**
     * Fills sections and positionToSection from the sorted items.
     */
    protected abstract void rebuildSections();

    /**
     * @return the order of the items, or null to keep the order they came in
     */
    protected abstract Comparator<T> getComparator();

    protected abstract Class<T> getItemClass();

    @Override
    public abstract SectionedListAdapter getAdapter();

    public abstract String getCacheKey();

    /**
     * Loads the items on the first registration; the gateway's reply comes to onItemsLoaded.
     */
    protected abstract void loadData();

    protected abstract void onItemsLoaded(Serializable data);

    /**
     * Loads the items again when the list already shows some.
     */
    protected abstract void onDataRefreshed();

    public Gateway getGateway() {
        return fragment.getGateway();
    }

    protected ResultListener createLoadCallback() {
        return new DialogGatewayListener<Serializable>() {
            @Override
            protected void onData(Serializable data) {
                onItemsLoaded(data);
            }

            @Override
            protected void onDataWithCacheFlag(Serializable data, boolean cacheUpToDate) {
                onItemsLoaded(data);
            }

            @Override
            protected DialogPanel getDialogPanel() {
                return fragment.getPanel();
            }
        };
    }

    protected boolean hasItems() {
        return items.length > 0;
    }

    protected void setItems(T[] newItems) {
        setItems(newItems, false);
    }

    /**
     * Sorts the new items and rebuilds the sections. When the sorted items are the ones shown
     * already, nothing changes unless changed is true.
     */
    @SuppressWarnings("unchecked")
    protected void setItems(T[] newItems, boolean changed) {
        T[] sorted = newItems != null ? newItems.clone() : (T[]) Array.newInstance(getItemClass(), 0);
        if (getComparator() != null) {
            Arrays.sort(sorted, getComparator());
        }
        if (!changed && Arrays.equals(sorted, items)) {
            return;
        }
        items = sorted;
        sections.clear();
        positionToSection.clear();
        rebuildSections();
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void register() {
        if (loadCallback == null) {
            loadCallback = createLoadCallback();
        }
        resultReceiver.setTarget(loadCallback);
        if (hasItems()) {
            onDataRefreshed();
        } else {
            loadData();
        }
    }

    @Override
    public void unregister() {
        resultReceiver.clearTarget();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    @Override
    public void setFilter(String filter) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
