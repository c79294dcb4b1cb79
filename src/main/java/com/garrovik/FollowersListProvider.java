/*
 * Supplies the followers of the athlete shown by the fragment, ordered with pending follow
 * requests first and then by name, and grouped into a new section at each change of pending
 * status. The allowed actions and the empty message depend on whether a user is logged in and
 * whether the shown athlete is that user. Data comes either straight from the gateway call in
 * loadData or later through resultReceiver. Either way, onItemsLoaded updates the empty state and
 * passes the array to setItems.
 */
package com.garrovik;

import com.google.common.collect.ImmutableMap;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.data.Athlete;
import com.garrovik.data.Followers;
import com.garrovik.run.R;
import com.garrovik.ui.ListHeader;
import com.garrovik.ui.QuantityLabel;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

/**
 * Provides the data models for the followers side switcher activity.
 */
public class FollowersListProvider extends AthleteListAdapter<Athlete> {
    /**
     * Shared by every instance; the comparator holds no fields.
     */
    protected static final Comparator<Athlete> defaultComparator = new FollowersPendingComparator();
    protected final boolean canManage;
    protected final boolean isOwnAthlete;
    private FollowersAdapter adapter = null;

    public FollowersListProvider(final AthleteListFragment activity) {
        super(activity);
        canManage = fragment.getStravaApp().isLoggedIn();
        // Compared as ints: the shown athlete's Long id is narrowed before it is matched against
        // the user's athlete id.
        isOwnAthlete = ((AthleteListFragment) fragment).getAthlete().getId().intValue() ==
                fragment.getStravaApp().getUser().getAthleteId();
        adapter = new FollowersAdapter(this);
    }

    @Override
    protected int getAllowedSocialActions() {
        if (canManage) {
            // 0xe is 2 | 4 | 8. The user's own list adds 16 for a total of 30, while another
            // athlete's list gives 14.
            return (isOwnAthlete ? 16 : 0) | 0xe;
        } else {
            return 0;
        }
    }

    @Override
    protected Map<PropertyKey, String> getAnalyticsProperties() {
        return ImmutableMap.of(PropertyKey.SOURCE, "followers");
    }

    @Override
    public String getCacheKey() {
        return fragment.getResources().getString(R.string.athlete_list_activity_followers_title);
    }

    @Override
    public PagedSectionAdapter getAdapter() {
        return adapter;
    }

    @Override
    public int getEmptyMessageId() {
        return isOwnAthlete
                ? R.string.athlete_list_own_follower_no_athletes_found
                : R.string.athlete_list_other_follower_no_athletes_found;
    }

    @Override
    protected void loadData() {
        // Data the gateway returns right away is shown now; the request also goes to
        // resultReceiver.
        final Followers data = getGateway().getFollowers(
                ((AthleteListFragment) fragment).getAthlete().getId(), resultReceiver);
        if (data != null) {
            onItemsLoaded(data);
        }
    }

    @Override
    protected void onItemsLoaded(final Serializable serializable) {
        final Athlete[] followers;
        // A null payload gives null items and turns on the empty state.
        if (serializable != null) {
            followers = ((Followers) serializable).getFollowers();
        } else {
            followers = null;
        }
        ((AthleteListFragment) fragment).updateEmptyState(followers == null || followers.length == 0);
        setItems(followers);
    }

    @Override
    protected void onDataRefreshed() {
        // The return value is dropped, so a refresh delivers data only through resultReceiver.
        getGateway().getFollowers(((AthleteListFragment) fragment).getAthlete().getId(), resultReceiver);
    }

    @Override
    protected Comparator<Athlete> getComparator() {
        return defaultComparator;
    }

    @Override
    protected void rebuildSections() {
        if (items.length >= 1) {
            // The first item's pending flag picks the first header. The loop below starts from
            // that same flag, so it never splits at position 0.
            boolean currentPending = items[0].isFollowerRequestPending();
            ListHeader currentHeader;
            if (currentPending) {
                currentHeader = new QuantityLabel(
                        R.plurals.athlete_list_follower_pending_header_plurals,
                        0, 0);
            } else {
                if (isOwnAthlete) {
                    currentHeader = new QuantityLabel(
                            R.plurals.athlete_list_follower_header_logged_in_user_plurals,
                            0, 0);
                } else {
                    currentHeader = new QuantityLabel(
                            R.plurals.athlete_list_follower_header_other_athlete_plurals,
                            ((AthleteListFragment) fragment).getAthlete().getFirstname().toUpperCase(Locale.getDefault()),
                            0, 0);
                }
            }
            sections.add(currentHeader);
            int section = 0;
            for (int position = 0; position < items.length; position++) {
                // A change in pending status closes the current section and opens a new one. Input
                // that is not grouped would alternate and produce more sections.
                if (currentPending != items[position].isFollowerRequestPending()) {
                    // The closed section's count is its length: the current position minus its
                    // start.
                    currentHeader.setCount(position - currentHeader.startPosition);
                    currentPending = !currentPending;
                    ++section;
                    if (currentPending) {
                        currentHeader = new QuantityLabel(
                                R.plurals.athlete_list_follower_pending_header_plurals,
                                position, section);
                    } else {
                        if (isOwnAthlete) {
                            currentHeader = new QuantityLabel(
                                    R.plurals.athlete_list_follower_header_logged_in_user_plurals,
                                    position, section);
                        } else {
                            currentHeader = new QuantityLabel(
                                    R.plurals.athlete_list_follower_header_other_athlete_plurals,
                                    ((AthleteListFragment) fragment).getAthlete().getFirstname().toUpperCase(Locale.getDefault()),
                                    position, section);
                        }
                    }

                    sections.add(currentHeader);
                }
                // Every position is mapped to the section it falls in, whether or not it opened
                // that section.
                positionToSection.put(position, section);
            }
            // Closes the last section. Example: two pending followers then three accepted ones
            // give a pending header at 0 with count 2, and a follower header at 2 in section 1
            // with count 3.
            currentHeader.setCount(items.length - currentHeader.startPosition);
        }
    }

    @Override
    protected Class<Athlete> getItemClass() {
        return Athlete.class;
    }
}
