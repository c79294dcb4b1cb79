/*
 * Click handler for the post-purchase screen that just finishes that activity, with no other
 * effect.
 */
package com.garrovik;

import android.view.View;

class PostPurchaseCloseListener implements View.OnClickListener {

    final PostPurchaseActivity activity;

    PostPurchaseCloseListener(PostPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
