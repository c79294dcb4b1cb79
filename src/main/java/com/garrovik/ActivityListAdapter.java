/*
 * Binds rows of the related-activity list. Each row shows the activity's athlete through the
 * owning RelatedActivitiesList, plus the activity name, its distance, and one more stat: elevation
 * gain for ride types, average pace otherwise. Section headers reuse the superclass header binder,
 * reached through bindItemView.
 */
package com.garrovik;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrovik.data.Activity;
import com.garrovik.data.Athlete;
import com.garrovik.run.R;
import com.garrovik.ui.StatView;

/*
 * ListView adapter used for the related ride list. More similar to SectionedList than StravaListAdapter
 * since we have sections here
 */
class ActivityListAdapter extends SectionedListAdapter {
  final RelatedActivitiesList owner;

  ActivityListAdapter(RelatedActivitiesList owner) {
    super(owner);
    this.owner = owner;
  }

  @Override
  public View getItemView(int position, View convertView, ViewGroup parent) {
    // A recycled row is reused as it is; only a null convertView inflates a new one from the
    // fragment's activity.
    if (convertView == null) {
      convertView = owner.fragment.getActivity().getLayoutInflater()
          .inflate(R.layout.athlete_list_item_activity, null);
    }

    final Activity activity = (Activity) getItem(position);
    Athlete athlete = activity.getAthlete();

    owner.bindAthleteView(athlete, convertView);
    // The tag carries the activity, so RelatedActivitiesList.onItemClick can open it from the
    // clicked view.
    convertView.setTag(activity);
    TextView name = (TextView) convertView.findViewById(R.id.athlete_list_item_title);
    name.setText(activity.getName());

    StatView distance = ((StatView) convertView.findViewById(R.id.athlete_list_item_stat_distance));
    distance.setDistance(activity.getDistance());
    if (activity.getActivityType().isRideType()) {
      // Both branches write to the same stat view id, so that slot shows either gain or pace,
      // never both.
      StatView gain = ((StatView) convertView.findViewById(R.id.athlete_list_item_stat_pace));
      gain.setElevationGain(activity.getElevationGain());
    } else {
      StatView pace = ((StatView) convertView.findViewById(R.id.athlete_list_item_stat_pace));
      pace.setAveragePace(activity.getDistance() / activity.getMovingTime());
    }
    return convertView;
  }

  @Override
  protected void bindItemView(View view, int position) {
    bindSectionHeader(position,  (TextView) view.findViewById(R.id.athlete_list_header_text),
        (TextView) view.findViewById(R.id.athlete_list_header_count));
  }

  @Override
  protected void bindSectionHeader(View convertView, int position, boolean showSectionBar) {
    // bindItemView fills the header text and count through the three-argument bindSectionHeader;
    // then showSectionBar shows or removes the bar.
    bindItemView(convertView, position);
    convertView.findViewById(R.id.athlete_list_header).setVisibility((showSectionBar) ? View.VISIBLE : View.GONE);
  }

  /**
   * Two activities by the same athlete therefore report the same id.
   */
  @Override
  public long getItemId(int position) {
    // the item id is the id of the activity's athlete
    return ((Activity)getItem(position)).getAthlete().getId();
  }
}
