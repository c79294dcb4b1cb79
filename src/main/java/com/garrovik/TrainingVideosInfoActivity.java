/*
 * Shows a static information page about training videos, loaded from a bundled HTML asset into a
 * caching web view, with an up button in the action bar.
 */
package com.garrovik;

import android.os.Bundle;

import com.garrovik.run.R;
import com.garrovik.ui.CachingWebView;
import com.garrovik.util.FileUtils;

public class TrainingVideosInfoActivity extends BaseActivity {
	
	private CachingWebView overviewWebView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.training_videos_info);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.training_videos_info_title);
		overviewWebView = (CachingWebView) findViewById(R.id.training_videos_info_overview);
        // The client is set before loadUrl, so it is in place for the first page load.
        overviewWebView.setWebViewClient(new TrainingVideosInfoWebViewClient(this));
        overviewWebView.loadUrl(FileUtils.getHtmlAssetUrl(getResources(), "training_video_info.html"));

	}
	

}
