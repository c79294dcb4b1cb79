/*
 * Hosts the training videos tab. onCreate requests the spinner window feature, sets the layout and
 * wires the upsell banner. Each onResume selects this tab in the navigation and shows the banner
 * only to non-premium users. The info menu item opens TrainingVideosInfoActivity.
 */
package com.garrovik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garrovik.run.R;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;

public class TrainingVideosActivity extends BaseStravaActivity {

	private View upsellLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.training_videos);

		upsellLayout = findViewById(R.id.training_videos_upsell_layout);
		// The listener is set once; visibility in onResume decides whether the banner can be seen
		// and tapped at all.
		upsellLayout.setOnClickListener(new UpsellTrainingVideosClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();

		// Done on each resume so the action bar and the app's current tab match this screen
		// whenever it returns to the front.
		NavigationUtils.setupActionBar(getSupportActionBar(), NavTab.TRAINING_VIDEOS, getStravaApp(), this);
		NavigationUtils.selectTab(getSupportActionBar(), NavTab.TRAINING_VIDEOS);
		getStravaApp().setCurrentTab(NavTab.TRAINING_VIDEOS);

        // Checked on every resume so a change in premium status is picked up on return.
        if(getStravaApp().getUser().isPremium()) {

            upsellLayout.setVisibility(View.GONE);
        } else {

            upsellLayout.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the info item to whatever the base class builds.
		getSupportMenuInflater().inflate(R.menu.info_menu_additions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.itemMenuInfo) {
			startActivity(new Intent(this, TrainingVideosInfoActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
