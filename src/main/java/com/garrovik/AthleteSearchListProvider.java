/*
 * Holds the athlete search state: the current query, the results gathered across pages, and the
 * paging adapter that displays them. setFilter starts a new search by clearing the results,
 * resetting paging and requesting page 1; later pages come through the adapter's loadPage. Each
 * page that arrives through AthleteSearchCallback is appended, the whole list is pushed to
 * setItems, and load-more is offered only after a full page of 30. Sections collapse to a single
 * header over all results.
 */
package com.garrovik;

import android.text.TextUtils;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.data.Athlete;
import com.garrovik.persistence.ResultListener;
import com.garrovik.run.R;
import com.garrovik.ui.ListHeader;
import com.garrovik.ui.TextLabel;
import com.garrovik.util.AppLog;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Provides the data models for the find athletes activity.
 */
public class AthleteSearchListProvider extends AthleteListAdapter<Athlete> {
    /**
     * All results received for the current query, in order of arrival. setFilter clears it, and
     * onAthleteBound replaces entries in place.
     */
    private final List<Athlete> athletes = Lists.newArrayList();
    /**
     * Package-visible so that the adapter can page with it and the callback can compare the query
     * of each reply against it.
     */
    String query;
    private AthleteSearchAdapter adapter = null;

    public AthleteSearchListProvider(final AthleteListFragment activity) {
        super(activity);
        // The adapter is built here and starts at page index 0 before any query is set.
        adapter = new AthleteSearchAdapter(this);
        adapter.setPageIndex(0);
    }

    @Override
    protected ResultListener createLoadCallback() {
        return new AthleteSearchCallback(this);
    }

    @Override
    protected int getAllowedSocialActions() {
        // All four actions: 2 | 4 | 8 | 16.
        return 30;
    }

    @Override
    protected Map<PropertyKey, String> getAnalyticsProperties() {
        return ImmutableMap.of(PropertyKey.SOURCE, "search");
    }

    @Override
    public String getCacheKey() {
        return fragment.getResources().getString(R.string.athlete_list_activity_athlete_search_title);
    }

    @Override
    public PagedSectionAdapter getAdapter() {
        return adapter;
    }

    /**
     * Nothing is fetched here; requests are issued from setFilter and from
     * AthleteSearchAdapter.loadPage.
     */
    @Override
    protected void loadData() {
        // NO-OP
    }

    @Override
    protected void onItemsLoaded(final Serializable serializable) {
        final Athlete[] readItems = (Athlete[]) serializable;

        // Appends rather than replaces, so each page extends the results of the pages before it.
        Collections.addAll(athletes, readItems);

        // With an empty or null query the empty state stays as setFilter left it, so clearing the
        // search shows no "no results" message.
        if (!TextUtils.isEmpty(query)) {
            ((AthleteListFragment) fragment).updateEmptyState(athletes.isEmpty());
        }

        // Paging bookkeeping is updated before the items are republished and the load-more row is
        // decided.
        adapter.onPageLoaded();

        // setItems receives a fresh array holding the whole accumulated list, not just this page.
        setItems(athletes.toArray(new Athlete[athletes.size()]));

        // a full page means more results may follow
        if (readItems.length == 30) {
            // Example: pages of 30, 30 and then 12 keep load-more after the first two pages and
            // remove it after the 12.
            adapter.showLoadMore();
        } else {
            adapter.hideLoadMore();
        }
    }

    @Override
    protected void onDataRefreshed() {
        // NO-OP
    }

    @Override
    protected Comparator<Athlete> getComparator() {
        return null;
    }

    /**
     * Set a new query to try when trying to load the next items.
     * <p/>
     * This will reset the fetched items and cause the data set to be
     * empty right after calling, then load page 1 for a non-empty query.
     */
    @Override
    public void setFilter(final String query) {
        // Repeating the current query, including null followed by null, changes nothing, so no
        // duplicate page-1 request is sent.
        if (Objects.equal(this.query, query)) {
            AppLog.verbose("FindAthletesListDataProvider",
                    "Trying to search with existing query '" + this.query + "', ignored");
        } else {
            this.query = query;
            athletes.clear();
            // paging starts again for the new query
            adapter.reset();
            // don't show "no items" while the new query is loading
            ((AthleteListFragment) fragment).updateEmptyState(false);

            // an empty query clears the list; otherwise load page 1
            if (Strings.isNullOrEmpty(query)) {
                // Runs the normal page path with zero items: the list empties and, because 0 is
                // not 30, load-more is hidden.
                onItemsLoaded(new Athlete[0]);
                ((AthleteListActivity) fragment.getActivity()).hideProgress();
            } else {
                // The emptied list shows its loading row before the request goes out.
                adapter.showLoading();
                // Page 1 of 30 results. The reply reaches AthleteSearchCallback through resultReceiver.
                getGateway().searchForAthletes(this.query, 30, 1, resultReceiver);
            }
        }
    }

    @Override
    protected boolean hasItems() {
        // Always false, which makes AthleteSearchCallback.onStart show progress for every page.
        return false;
    }

    @Override
    protected void rebuildSections() {
        // One header covers all results: section 0, starting at position 0.
        if (items.length >= 1) {
            final ListHeader genericHeader = new TextLabel(R.string.athlete_list_search_header, 0, 0);
            sections.add(genericHeader);

            for (int position = 0; position < items.length; position++) {
                positionToSection.put(position, 0);
            }
            // startPosition is 0, so the count is the total number of results; 45 results give a
            // header count of 45.
            genericHeader.setCount(items.length - genericHeader.startPosition);
        }
    }

    @Override
    public boolean isSortable() {
        return true;
    }

    @Override
    protected void onAthleteBound(final Athlete newAthlete) {
        // Linear scan by id; the first match wins, and -1 means no match was found.
        int athleteIndex = -1;
        for (int index = 0; index < athletes.size(); index++) {
            if (newAthlete.getId().equals(athletes.get(index).getId())) {
                athleteIndex = index;
                break;
            }
        }
        if (athleteIndex < 0) {
            AppLog.error("FindAthletesListDataProvider", "Notified of Athlete change but athlete not found");
        } else {
            // Replaces the old copy at the same index, then republishes the list and redraws, so
            // the athlete keeps its place in the list.
            athletes.set(athleteIndex, newAthlete);
            setItems(athletes.toArray(new Athlete[athletes.size()]));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Class<Athlete> getItemClass() {
        return Athlete.class;
    }
}
