/*
 * Renders the rows and section headers of the follower list for FollowersListProvider. A row
 * reuses the recycled view or inflates a new one, and the provider then binds the athlete into it.
 * A header has its title and count bound before its header block is shown or collapsed.
 */
package com.garrovik;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrovik.data.Athlete;
import com.garrovik.run.R;

class FollowersAdapter extends PagedSectionAdapter {
    final FollowersListProvider provider;

    FollowersAdapter(final FollowersListProvider provider) {
        super(provider);
        this.provider = provider;
    }

    @Override
    public View getItemView(final int position, final View v, final ViewGroup parent) {
        final View view;
        if (v != null) {
            view = v;
        } else {
            view = provider.fragment.getActivity().getLayoutInflater()
                    .inflate(R.layout.athlete_list_item_activity, null);
        }

        // getItem returns an Object, so every item in this list must be an Athlete for this cast
        // to succeed.
        final Athlete item = (Athlete) getItem(position);
        provider.bindAthleteView(item, view);

        return view;
    }

    @Override
    protected void bindItemView(final View view, final int position) {
        final TextView title = (TextView) view.findViewById(R.id.athlete_list_header_text);
        final TextView count = (TextView) view.findViewById(R.id.athlete_list_header_count);
        bindSectionHeader(position, title, count);
    }

    @Override
    protected void bindSectionHeader(
            final View headerView,
            final int position,
            final boolean showHeader) {
        // Binding comes first, so a header that is shown already has its text.
        bindItemView(headerView, position);
        headerView.findViewById(R.id.athlete_list_header).setVisibility(
            showHeader ? View.VISIBLE : View.GONE);
    }

    @Override
    public long getItemId(final int position) {
        // The Long id is narrowed to int before being widened to the long that the list expects.
        return ((Athlete) getItem(position)).getId().intValue();
    }
}
