package com.garrovik;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;
import com.garrovik.ui.ListHeader;

/**
 * Shows the items of a list controller under the section headers it builds. Subclasses make the
 * rows and bind the header views of a row (bindItemView), which also serves the pinned header.
 */
public abstract class SectionedListAdapter extends AmazingAdapter {
    protected final String TAG = getClass().getSimpleName();
    protected final StravaListAdapter<?> owner;
    protected AmazingListView listView;

    public SectionedListAdapter(StravaListAdapter<?> owner) {
        this.owner = owner;
    }

    public void setListView(AmazingListView listView) {
        this.listView = listView;
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    /**
     * Binds the section header views found in the given view for the row at position.
     */
    protected abstract void bindItemView(View view, int position);

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        bindItemView(header, position);
    }

    /**
     * Sets the label and the row count of the section holding position.
     */
    protected void bindSectionHeader(int position, TextView titleView, TextView countView) {
        int section = getSectionForPosition(position);
        if (section >= 0 && section < owner.sections.size()) {
            ListHeader header = owner.sections.get(section);
            titleView.setText(header.getLabel(owner.fragment.getResources()));
            countView.setText(String.valueOf(header.getCount()));
        }
    }

    @Override
    public int getCount() {
        return owner.items.length;
    }

    @Override
    public Object getItem(int position) {
        return owner.items[position];
    }

    @Override
    public Object[] getSections() {
        return owner.sections.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= owner.sections.size()) {
            return -1;
        }
        return owner.sections.get(section).startPosition;
    }

    @Override
    public int getSectionForPosition(int position) {
        return owner.positionToSection.get(position, -1);
    }
}
