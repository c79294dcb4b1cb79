/*
 * Sends the user from the post-purchase screen to profile editing. The post-purchase activity then
 * finishes, so back does not return to it.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

class PostPurchaseProfileListener implements View.OnClickListener {

    final PostPurchaseActivity activity;

    PostPurchaseProfileListener(PostPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, ProfileEditActivity.class));
        activity.finish();
    }
}
