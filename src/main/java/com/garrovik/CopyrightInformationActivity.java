package com.garrovik;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.actionbarsherlock.view.Menu;
import com.garrovik.run.R;
import com.garrovik.util.FileUtils;

public class CopyrightInformationActivity extends UpEnabledActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.copyright);

        getSupportActionBar().setTitle(R.string.preferences_legal_about_copyright_title);

        webView = (WebView) findViewById(R.id.copyright_html_view_container);
        // Scrollbars overlay the content inside its padding instead of taking up width.
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        findViewById(R.id.copyright_cta).setOnClickListener(new CopyrightContinueListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The asset page is reloaded on every resume, not only once in onCreate.
        String url = FileUtils.getHtmlAssetUrl(getResources(), "copyright.html");
        webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the options menu without adding any items to it.
        return true;
    }


}
