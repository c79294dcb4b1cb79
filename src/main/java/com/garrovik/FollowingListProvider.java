/*
 * Supplies the athletes followed by the fragment's athlete, with an ordering and sections that
 * depend on whose list it is. On the logged-in user's own list, pending friend requests sort first
 * and mark the section split. On another athlete's list, athletes flagged isFriend sort first
 * instead. Loading works as in the followers list: a result the gateway returns directly is shown
 * at once, and later replies arrive through resultReceiver into onItemsLoaded.
 */
package com.garrovik;

import com.google.common.collect.ImmutableMap;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.data.Athlete;
import com.garrovik.data.Followings;
import com.garrovik.run.R;
import com.garrovik.ui.ListHeader;
import com.garrovik.ui.QuantityLabel;
import com.garrovik.ui.TextLabel;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

/**
 * Provides the data models for the following list activity.
 */
public class FollowingListProvider extends AthleteListAdapter<Athlete> {
    /**
     * Both comparators break ties by full name, and neither holds any state, so one instance of
     * each is shared.
     */
    protected static final Comparator<Athlete> ownComparator = new FollowingPendingComparator();
    protected static final Comparator<Athlete> otherComparator = new FollowingFriendComparator();

    protected final boolean canManage;
    protected final boolean isOwnAthlete;
    private FollowingAdapter adapter = null;

    public FollowingListProvider(final AthleteListFragment activity) {
        super(activity);
        canManage = fragment.getStravaApp().isLoggedIn();
        // True when the shown athlete's id, narrowed to int, equals the logged-in user's athlete
        // id.
        isOwnAthlete = ((AthleteListFragment) fragment).getAthlete().getId().intValue() == fragment.getStravaApp()
                .getUser().getAthleteId();
        adapter = new FollowingAdapter(this);
    }

    @Override
    protected int getAllowedSocialActions() {
        // When logged in, the user's own list gives 4 | 8 = 12 and another athlete's list gives 2
        // | 8 = 10. When logged out the result is 0.
        return canManage
                ? (isOwnAthlete ? 4 : 2) | 8
                : 0;
    }

    @Override
    protected Map<PropertyKey, String> getAnalyticsProperties() {
        return ImmutableMap.of(PropertyKey.SOURCE, "following");
    }

    @Override
    public String getCacheKey() {
        return fragment.getResources().getString(R.string.athlete_list_activity_following_title);
    }

    @Override
    public PagedSectionAdapter getAdapter() {
        return adapter;
    }

    @Override
    public int getEmptyMessageId() {
        return isOwnAthlete
                ? R.string.athlete_list_own_following_no_athletes_found
                : R.string.athlete_list_other_following_no_athletes_found;
    }

    @Override
    protected void loadData() {
        // Data the gateway returns right away is shown now; the request also goes to
        // resultReceiver.
        final Followings data = getGateway().getFollowings(
                ((AthleteListFragment) fragment).getAthlete().getId(), resultReceiver);
        if (data != null) {
            onItemsLoaded(data);
        }
    }

    @Override
    protected void onItemsLoaded(final Serializable serializable) {
        final Athlete[] followings;
        if (serializable != null) {
            // A null payload gives null items and turns on the empty state.
            followings = ((Followings) serializable).getFollowings();
        } else {
            followings = null;
        }
        ((AthleteListFragment) fragment).updateEmptyState(followings == null ||
                followings.length == 0);
        setItems(followings);
    }

    @Override
    protected void onDataRefreshed() {
        // The return value is dropped, so a refresh delivers data only through resultReceiver.
        getGateway().getFollowings(((AthleteListFragment) fragment).getAthlete().getId(), resultReceiver);
    }

    @Override
    protected Comparator<Athlete> getComparator() {
        // This choice must agree with rebuildSections, which splits on the same flag that the
        // chosen comparator sorts by first.
        return isOwnAthlete ? ownComparator : otherComparator;
    }

    @Override
    protected void rebuildSections() {
        // An empty list gets no sections at all.
        if (items.length >= 1) {
            if (isOwnAthlete) {
                buildPendingHeaders();
            } else {
                buildFriendHeaders();
            }
        }
    }

    private void buildFriendHeaders() {
        // The first header is a plain text label when the first athlete is a friend, and otherwise
        // a count label naming the shown athlete.
        boolean currentFriend = items[0].isFriend();
        ListHeader currentHeader;
        if (currentFriend) {
            currentHeader = new TextLabel(
                R.string.athlete_list_following_both_following_header,
                0, 0);
        } else {
            currentHeader = new QuantityLabel(
                R.plurals.athlete_list_athletes_other_athlete_follows_plurals,
                ((AthleteListFragment) fragment).getAthlete().getFirstname().toUpperCase(Locale.getDefault()),
                0, 0);
        }
        sections.add(currentHeader);
        int section = 0;
        for (int position = 0; position < items.length; position++) {
            if (currentFriend != items[position].isFriend()) {
                currentHeader.setCount(position - currentHeader.startPosition);
                currentFriend = !currentFriend;
                ++section;
                // Every later section uses the "other athlete follows" count label, whichever way
                // the flag changed.
                currentHeader = new QuantityLabel(
                    R.plurals.athlete_list_athletes_other_athlete_follows_plurals,
                    ((AthleteListFragment) fragment).getAthlete().getFirstname().toUpperCase(Locale.getDefault()),
                    position, section);
                sections.add(currentHeader);
            }
            positionToSection.put(position, section);
        }
        // Example: friend, friend, then non-friend gives a text header at 0 with count 2, and a
        // count header at 2 in section 1 with count 1.
        currentHeader.setCount(items.length - currentHeader.startPosition);
    }
    private void buildPendingHeaders() {
        // Splits on the friend-request pending flag, the same flag that ownComparator sorts on
        // first.
        boolean currentPending = items[0].isFriendRequestPending();
        ListHeader currentHeader;
        if (currentPending) {
            currentHeader = new QuantityLabel(
                R.plurals.athlete_list_following_pending_header_plural,
                0, 0);
        } else {
            currentHeader = new QuantityLabel(
                R.plurals.athlete_list_athletes_you_follow_plural,
                0, 0);
        }
        sections.add(currentHeader);
        int section = 0;
        for (int position = 0; position < items.length; position++) {
            if (currentPending != items[position].isFriendRequestPending()) {
                currentHeader.setCount(position - currentHeader.startPosition);
                currentPending = !currentPending;
                ++section;
                // Every later section uses the "you follow" label, whichever way the flag changed.
                currentHeader = new QuantityLabel(
                        R.plurals.athlete_list_athletes_you_follow_plural,
                        position, section);
                sections.add(currentHeader);
            }
            positionToSection.put(position, section);
        }
        // Example: one pending athlete then four followed ones gives a pending header at 0 with
        // count 1, and a "you follow" header at 1 in section 1 with count 4.
        currentHeader.setCount(items.length - currentHeader.startPosition);
    }

    @Override
    protected Class<Athlete> getItemClass() {
        return Athlete.class;
    }
}
