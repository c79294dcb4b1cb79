package com.garrovik;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.actionbarsherlock.view.Menu;
import com.garrovik.run.R;

/**
 * Activity that shows an HTML document inside a webview. The activity takes
 * two intent extras.
 * <dl>
 * <dt>Extra: "title"</dt>
 * <dd>The resource ID of the string containing the title to use in the actionbar</dd>
 * <dd>This is optional. If it is omitted, no title will be shown.</dd>
 * <dt>Extra: "URL"</dt>
 * <dd>The URL to display.</dd>
 */
public class HTMLViewActivity extends UpEnabledActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_view);		

		// Do not show the title, it will be shown in onResume
		getSupportActionBar().setDisplayShowTitleEnabled(false);		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// -1 marks an absent title extra.
		int title = getIntent().getIntExtra("title", -1);
		
		// Show the title, or no title
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		if (title != -1) {
			getSupportActionBar().setTitle(title);
		} else {
			getSupportActionBar().setTitle("");
		}
		
		String url = getIntent().getStringExtra("URL");
		WebView container = (WebView)findViewById(R.id.html_view_container);
		container.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The page reloads on every resume.
		container.loadUrl(url);		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// never show dropdowns for this dialog
		return true;
	}
	

}
