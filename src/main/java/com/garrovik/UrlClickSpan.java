package com.garrovik;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.garrovik.util.AppLog;

/**
 * Opens a comment link with ACTION_VIEW through the adapter's activity.
 */
class UrlClickSpan extends ClickableSpan {
	final CommentListAdapter adapter;
	final URLSpan span;
	
	UrlClickSpan(CommentListAdapter adapter, URLSpan span) {
		this.adapter = adapter;
		this.span = span;
	}
	
	@Override
	public void onClick(View widget) {
		String url = span.getURL();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		try {
			adapter.activity.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			AppLog.warn("CommentActivity", "Bad url: " + url);
		}
	}
}
