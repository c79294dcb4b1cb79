/*
 * Passes related activities to the summary fragment only when the cache flag given with the result
 * is false; flagged results are dropped.
 */
package com.garrovik;

import com.garrovik.data.RelatedActivities;
import com.garrovik.persistence.GatewayResultHandler;

class RelatedActivitiesCallback extends GatewayResultHandler<RelatedActivities>
{

    final ActivitySummaryFragment fragment;

    RelatedActivitiesCallback(ActivitySummaryFragment activitysummaryfragment)
    {
        super();
        fragment = activitysummaryfragment;
    }

    @Override
    protected void onDataWithCacheFlag(RelatedActivities relatedactivities, boolean flag)
    {
        if(!flag)
            fragment.updateRelatedAthletes(relatedactivities);
    }
}
