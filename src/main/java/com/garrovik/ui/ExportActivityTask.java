/*
 * Exports one unsynced activity with GpxExporter and reports the result on screen: a toast with
 * the file path on success, or an error in the fragment's dialog panel. The guid is removed from
 * the fragment's exportingGuids under a lock on the fragment, either once the export returns or
 * when the task is cancelled.
 */
package com.garrovik.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.garrovik.api.ApiResponse;
import com.garrovik.data.UnsyncedActivity;
import com.garrovik.export.GpxExporter;
import com.garrovik.export.GpxWriter;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;

class ExportActivityTask extends StravaAsyncTask {
    final UnsyncedActivitiesFragment fragment;
    private final String guid;
    private final String label;
    /**
     * Zero means the export succeeded. Any other code goes to the dialog panel as an error.
     */
    private int resultCode = 0;
    private String toastMessage;

    ExportActivityTask(UnsyncedActivitiesFragment fragment, Activity currentActivity, String guid, String label) {
        super(currentActivity, true, true);
        this.fragment = fragment;
        this.guid = guid;
        this.label = label;
    }

    protected ApiResponse executeOperation() {
        UnsyncedActivity activity = fragment.getStravaApp().getGateway().getUnsyncedActivity(this.guid);
        GpxExporter exporter = new GpxExporter(fragment.getActivity(), activity, new GpxWriter());
        exporter.export();
        // The result code and file path are copied into fields here because they are read later in
        // handleResult.
        this.resultCode = exporter.getResultCode();
        this.toastMessage = exporter.getFilePath();
        // Releases the guid as soon as the export returns, before the result is shown.
        clearPending();
        return ApiResponse.placeholder();
    }

    protected void onPostExecute(ApiResponse result) {
        handleResult(result);
    }

    protected void handleResult(ApiResponse result) {
        super.onPostExecute(result);
        // A zero code with an empty path shows nothing. A nonzero code is shown only if the
        // fragment's view contains the dialog panel.
        if (this.resultCode == 0 && !TextUtils.isEmpty(this.toastMessage)) {
            Toast.makeText(this.activity, this.toastMessage, Toast.LENGTH_LONG).show();
        } else if (this.resultCode != 0) {
            DialogPanel dialogPanel = (DialogPanel) fragment.getView().findViewById(R.id.feed_dialog_panel);
            if (dialogPanel != null) {
                dialogPanel.showErrorMessage(this.resultCode, this.label);
            }
        }
    }

    protected void onCancelled() {
        AppLog.verbose("StravaAsycTask", "onCancel export for guid: " + this.guid);
        clearPending();
    }

    private void clearPending() {
        synchronized (fragment) {
            fragment.exportingGuids.remove(this.guid);
        }
    }
}
