/*
 * Shows the bundled FAQ page in a WebView, with an action-bar item that starts a send intent
 * prefilled with diagnostic details. onCreateOptionsMenu stores the item in emailMenuItem.
 * onOptionsItemSelected compares item ids against it to route taps to sendSupportEmail, and every
 * other item falls through to BaseActivity.
 */
package com.garrovik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.run.R;
import com.garrovik.util.DateUtils;
import com.garrovik.util.FileUtils;

import java.util.Date;

public class SettingsSupportViewActivity extends BaseActivity
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_view);
        WebView htmlView = (WebView) findViewById(R.id.html_view_container);
        // Pages that declare no charset are decoded as UTF-8.
        htmlView.getSettings().setDefaultTextEncodingName(com.google.common.base.Charsets.UTF_8.name());
        htmlView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        htmlView.loadUrl(FileUtils.getHtmlAssetUrl(getResources(), "faq.html"));
        getSupportActionBar().setTitle(R.string.support_view_title);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        trackEvent(TrackingEvent.SETTINGS_SUPPORT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.emailMenuItem = menu.add(R.string.support_view_email_support).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        // emailMenuItem stays null until the menu is created, and the check guards against
        // comparing against it before then.
        if ((emailMenuItem != null) && (item.getItemId() == emailMenuItem.getItemId()))
        {
            sendSupportEmail();
        }
        else handled = super.onOptionsItemSelected(item);
        return handled;
    }

    private void sendSupportEmail()
    {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        // EXTRA_EMAIL takes an array of addresses, so the single support address is wrapped in
        // one.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.support_email)});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Strava Android App question");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, buildDeviceInfo());
        startActivity(emailIntent);
    }

    /**
     * Builds a string with the athlete, device and app details to be used along
     * with problem reports to assist with troubleshooting
     */
    private String buildDeviceInfo()
    {
        int athleteId = getStravaApp().getUser().getAthleteId();
        StringBuilder builder = new StringBuilder();
        // The leading and trailing blank lines set the details apart inside the message body.
        builder.append("\n\n");
        // An athlete id of 0 is reported as "Not logged in" rather than as 0.
        builder.append("Athlete ID: ").append(athleteId == 0 ? "Not logged in" : athleteId).append("\n");
        builder.append("Android release: ").append(android.os.Build.VERSION.RELEASE).append("\n");
        builder.append("Phone: ").append(android.os.Build.MANUFACTURER).append(" ").append(android.os.Build.BRAND).append(" ").append(android.os.Build.DEVICE).append("\n");
        builder.append(getStravaApp().getFlavorName()).append(" Android version: ").append(getStravaApp().getVersionString(true)).append("\n");
        // The expiry line appears only for premium users. The stored seconds are multiplied by
        // 1000 because Date takes milliseconds.
        if (getStravaApp().getUser().isPremium())
            builder.append("Subscription expires: ").append(DateUtils.newDateInstance(new Date(getStravaApp().getUser().getPremiumExpirationDateInSeconds() * 1000)));
        builder.append("\n\n");
        return builder.toString();
    }

    /**
     * Set in onCreateOptionsMenu so that taps can be matched by item id.
     */
    private MenuItem emailMenuItem;
}
