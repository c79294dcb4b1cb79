/*
 * Opens MapActivity for the segment shown in the summary fragment, passing its id and type as
 * extras; the fragment's segment must be set before a click.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

class SegmentSummaryMapClickListener implements View.OnClickListener {

    final SegmentSummaryFragment fragment;

    SegmentSummaryMapClickListener(SegmentSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Display MapActivity
        Intent intent = new Intent(fragment.getActivity(), MapActivity.class);
        intent.putExtra("extra_segment_id", fragment.segment.getId());
        intent.putExtra("extra_segment_type", fragment.segmentType);
        fragment.startActivity(intent);
    }
}
