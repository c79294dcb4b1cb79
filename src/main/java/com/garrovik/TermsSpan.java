/*
 * A clickable text span tied to SignupFragment. A click tracks the terms event and opens the
 * bundled terms page in HTMLViewActivity. The fragment's host activity is the intent context, and
 * the fragment's resources build the asset URL.
 */
package com.garrovik;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garrovik.analytics.TrackingEvent;
import com.garrovik.run.R;
import com.garrovik.util.FileUtils;

class TermsSpan extends ClickableSpan {
    final SignupFragment signupFragment;

    TermsSpan(SignupFragment signupFragment) {
        this.signupFragment = signupFragment;
    }

    public void onClick(View widget) {
        this.signupFragment.trackEvent(TrackingEvent.REGISTER_T_AND_C);
        Intent intent = new Intent(this.signupFragment.getActivity(), HTMLViewActivity.class);
        intent.putExtra("title", R.string.preferences_legal_about_terms_and_conditions);
        intent.putExtra("URL", FileUtils.getHtmlAssetUrl(this.signupFragment.getResources(), "terms.html"));
        this.signupFragment.startActivity(intent);
    }
}
