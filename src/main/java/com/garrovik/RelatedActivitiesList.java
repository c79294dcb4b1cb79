package com.garrovik;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garrovik.analytics.PropertyKey;
import com.garrovik.data.Activity;
import com.garrovik.data.ActivityType;
import com.garrovik.data.Athlete;
import com.garrovik.data.RelatedActivities;
import com.garrovik.run.R;
import com.garrovik.ui.ListHeader;
import com.garrovik.ui.QuantityLabel;
import com.garrovik.ui.TextLabel;
import com.garrovik.util.DateFormatter;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

/**
 * Lists activities related to one ride, grouped into friends first, then other athletes.
 */
public class RelatedActivitiesList extends AthleteListAdapter<Activity> {

  /*
   * Sectioned by athletes' friendship status.  Need to:
   * - Pull the related activities from backend
   * - Sort the activities by if they are followed or not.
   * - Add section headers
   * - Provide listener for when the activity is selected
   */

  private final Map<Integer, Athlete> athletesById;
  /**
   * The activity type key; its display name is used as the cache key.
   */
  private final String activityType;
  private ActivityListAdapter adapter = null;

  // the userId of the logged in user
  private int userId;

  public RelatedActivitiesList(AthleteListFragment f, String activityType) {
    super(f);
    this.activityType = activityType;
    this.athletesById = com.google.common.collect.Maps.newHashMap();
    adapter = new ActivityListAdapter(this);
    // The logged-in user's id, so their own activity sorts and groups as a friend.
    userId = f.getStravaApp().getUser().getAthleteId();
  }

  @Override
  public String getCacheKey() {
    return DateFormatter.getActivityTypeName(fragment.getResources(), ActivityType.getTypeFromKey(activityType));
  }

  @Override
  public SectionedListAdapter getAdapter() {
    return adapter;
  }

  @Override
  protected void loadData() {
    // A non-null return is shown at once; other results come through resultReceiver.
    RelatedActivities activities = getGateway().getRelatedActivities(
        ((AthleteListFragment) fragment).getRideId(), resultReceiver);
    if (activities != null) {
      setItems(activities.getActivities());
    }
  }

  @Override
  protected void onItemsLoaded(Serializable data) {
    // A null payload is passed on as null items.
    setItems((data != null) ? ((RelatedActivities) data).getActivities() : null);
  }

  @Override
  protected void onDataRefreshed() {
    getGateway().getRelatedActivities(((AthleteListFragment) fragment).getRideId(), resultReceiver);
  }

  @Override
  protected void setItems(Activity[] items) {
    // Each activity's athlete is replaced with the instance last bound for that id, so friend
    // status and achievements stay current. Changed is true if any were replaced.
    boolean changed = false;

    // make sure we always have updated versions of athletes on hand
    // (e.g., friend status, athlete achievements for this activity, etc)
    if (items != null) {
      for (Activity activity : items) {
        Athlete current = this.athletesById.get(activity.getAthlete().getId());
        if (current != null) {
          activity.setAthlete(current);
          changed = true;
        }
      }
    }
    super.setItems(items, changed);
  }

  @Override
  public Map<PropertyKey, String> getAnalyticsProperties() {
    return com.google.common.collect.ImmutableMap.of(PropertyKey.SOURCE, "also run ride");
  }

  @Override
  protected void onAthleteBound(Athlete athlete) {
    // The latest bound instance for an id replaces any earlier one.
    this.athletesById.put(athlete.getId(), athlete);
  }

  @Override
  protected void rebuildSections() {
    // Headers will be: "Friends" and "Other Athletes"
    if (items.length < 1) return;

    // First determine the type of the header for this object.
    boolean currentIsFriend = items[0].getAthlete().isFriendOrSpecifiedId(userId);
    // Only the first header can count followed athletes. Every later switch starts an "other
    // athletes" header, so the items must already be sorted friends first. Example: friend,
    // friend, other gives headers at 0 (count 2) and 2 (count 1).
    ListHeader label = currentIsFriend ? new QuantityLabel(R.plurals.athlete_list_athletes_you_follow_plural, 0, 0)
        : new TextLabel(R.string.athlete_list_other_athletes_header, 0, 0);
    sections.add(label);
    int group = 0;
    for (int i = 0; i < items.length; i++) {
      Athlete a = items[i].getAthlete();
      boolean friend = a.isFriendOrSpecifiedId(userId);
      // If this athlete has a different friend status for the logged in user,
      // we switch the group
      if (friend != currentIsFriend) {
        currentIsFriend = !currentIsFriend;
        group++;
        // Closes the previous section at the switch position.
        label.setCount(i - label.startPosition);
        label = new TextLabel(R.string.athlete_list_other_athletes_header, i, group);
        sections.add(label);
      }
      // Each position maps to its section group, starting at 0.
      positionToSection.put(i, group);
    }
    // The last section runs to the end of the list.
    label.setCount(items.length - label.startPosition);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Rows without an activity tag, such as headers, ignore the click.
    if (view.getTag() != null) {
      Activity act = (Activity) view.getTag();
      Intent intent = new Intent(fragment.getActivity(), ActivityActivity.class);
      intent.putExtra("rideId", act.getActivityId());
      intent.putExtra("RIDE_EXPECTED_NUMBER_OF_ACHIEVEMENTS", act.getAchievementCount());
      intent.putExtra("rideType", act.getType());
      fragment.startActivity(intent);
    }
  }

  /*
   * The comparator returns a list that's ordered by athlete friendship status.
   * This sort needs to match the logic in rebuildSections()
   */
  @Override
  protected Comparator<Activity> getComparator() {
    // Uses the same friend test as rebuildSections, so sections line up with the sort.
    return new ActivityFriendComparator(userId);
  }

  @Override
  protected Class<Activity> getItemClass() {
    return Activity.class;
  }
}
