/*
 * Reuses the pending-challenges view as a plain header. It always reports an empty list and lets
 * callers set the title from a string resource or from text.
 */
package com.garrovik;

import android.content.Context;

public class ChallengesListHeaderView extends PendingChallengesListView {

    public ChallengesListHeaderView(Context context) {
        super(context);
    }

    @Override
    protected boolean isListEmpty() {
        return true;
    }

    public void setHeader(int header) {
        titleView.setText(header);
    }

    public void setHeader(CharSequence sequence) {
        titleView.setText(sequence);
    }
}
