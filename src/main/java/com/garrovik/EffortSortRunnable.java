package com.garrovik;

/**
 * Delays selectEffort with a fixed index until the runnable runs.
 */
class EffortSortRunnable implements Runnable
{
    final SegmentEffortsFragment fragment;
    final int index;

    EffortSortRunnable(SegmentEffortsFragment fragment, int index)
    {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void run()
    {
        fragment.selectEffort(index);
    }
}
