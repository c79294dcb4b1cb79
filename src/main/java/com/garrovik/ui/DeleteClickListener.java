/*
 * Starts a delete task for one guid. The task is stored in the fragment's pendingTask field,
 * replacing any task held there before.
 */
package com.garrovik.ui;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final UnsyncedActivitiesFragment fragment;
    final String guid;

    DeleteClickListener(UnsyncedActivitiesFragment fragment, String guid) {
        this.fragment = fragment;
        this.guid = guid;
    }

    public void onClick(View v) {
        fragment.pendingTask = new DeleteActivityTask(fragment, guid);
        fragment.pendingTask.execute(new Void[0]);
    }
}
