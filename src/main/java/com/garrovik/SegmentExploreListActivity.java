/*
 * Lists the explore segments handed over in the launching Intent's "results" extra and opens a
 * segment detail screen for the tapped row. onCreate reads the extras, closes the screen when no
 * results were passed, and then hands them to showResults. showResults stores the segment array
 * and builds the list adapter from it. onItemClick later indexes that same array by list position.
 * Rows enter with a fade-and-slide layout animation, and the Up button returns to the explore tab
 * before finishing.
 */
package com.garrovik;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.ActivityType;
import com.garrovik.data.SegmentExplore;
import com.garrovik.data.SegmentExploreArray;
import com.garrovik.run.R;
import com.garrovik.ui.DialogPanel;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;

public class SegmentExploreListActivity extends BaseStravaListActivity implements AdapterView.OnItemClickListener {
    LayoutInflater layoutInflater;

    private DialogPanel dialogPanel;
    private TextView headerView;

    int[] pinIcons = {R.drawable.explore_pin_list_a, R.drawable.explore_pin_list_b, R.drawable.explore_pin_list_c,
                    R.drawable.explore_pin_list_d, R.drawable.explore_pin_list_e, R.drawable.explore_pin_list_f,
                    R.drawable.explore_pin_list_g, R.drawable.explore_pin_list_h, R.drawable.explore_pin_list_i,
                    R.drawable.explore_pin_list_j};

    /**
     * Set by showResults and indexed by onItemClick, so it must be the same array the adapter was
     * built from. showResults never leaves it null.
     */
    private SegmentExplore[] segments = null;

    private String segmentType;
    boolean isRide = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.segment_explore_list);

        Intent intent = getIntent();
        // This local shadows the field of the same name. The field is only assigned inside
        // showResults.
        SegmentExploreArray segments = (SegmentExploreArray) intent.getSerializableExtra("results");

        // Returning right after finish() matters because finish() does not stop onCreate, and the
        // code below would still run with null results.
        if (segments == null) {
            finish();
            return;
        }
        segmentType = getIntent().getStringExtra("segmentType");
        // isRide has to be set before showResults runs, because showResults picks the bike or run
        // header from it.
        isRide = ActivityType.getTypeFromKey(segmentType).isRideType();
        
        dialogPanel = (DialogPanel) findViewById(R.id.segment_explore_list_dialog_panel);
        headerView = (TextView) findViewById(R.id.segment_explore_list_header);

        showResults(segments);

        layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // create animation for dropping down list
        AnimationSet set = new AnimationSet(true);

        // Each row fades in over 50 ms while sliding from one of its own heights above its slot
        // (-1.0 relative to self) down to its place over 100 ms.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
                        );
        animation.setDuration(100);
        set.addAnimation(animation);

        // A delay of 0.5 starts each row half of the animation's duration after the row before it,
        // so the rows drop in one after another.
        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0.5f);
        ListView listView = getListView();
        listView.setLayoutAnimation(controller);

        listView.setOnItemClickListener(this);

        getSupportActionBar().setTitle(R.string.segment_explore_list_header);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
            super.onResume();
            trackEvent(TrackingEvent.SEGMENT_EXPLORE_LIST);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(this, SegmentActivity.class);
        // The list position maps straight onto segments because the adapter was built from that
        // array and no header rows are added here.
        SegmentExplore clickedSegment = segments[position];
        intent.putExtra("segmentId", clickedSegment.getId());
        intent.putExtra("segmentCategory", clickedSegment.getClimbCategory());
        intent.putExtra("segmentType", segmentType);
        startActivityForResult(intent, 2010);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // Up launches the explore tab explicitly and then finishes, instead of relying on the
            // back stack.
            if (item.getItemId() == android.R.id.home) {
                    NavigationUtils.launchTab(NavTab.EXPLORE, getStravaApp(), this);
                    finish();
                    return true;
            }
            return super.onOptionsItemSelected(item);
    }

    private void showResults(SegmentExploreArray segments) {
            if (segments != null && segments.getSegments() != null) {
            	int header = isRide ? R.string.explore_list_results_bike : R.string.explore_list_results_run;
            	dialogPanel.hide();
            	headerView.setText(header);
            	headerView.setVisibility(View.VISIBLE);
            	this.segments = segments.getSegments();
            } else {
            	dialogPanel.showInfo(R.string.explore_no_segments_found_title, R.string.explore_no_segments_found_message, -1);
            	headerView.setVisibility(View.GONE);
                this.segments = new SegmentExplore[]{};
            }
            setListAdapter(new SegmentExploreListAdapter(this, this, -1, this.segments));
    }
}
