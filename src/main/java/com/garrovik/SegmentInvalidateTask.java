/*
 * Runnable that invalidates the activity's map container, so the container is redrawn after the
 * runnable runs.
 */
package com.garrovik;

class SegmentInvalidateTask implements Runnable
{
    final SegmentActivity activity;

    SegmentInvalidateTask(SegmentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.mapContainer.invalidate();
    }
}
