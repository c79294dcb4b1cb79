/*
 * Mutable start, width and bisector values kept with an HRZoneDonutChartView; toString prints all
 * three.
 */
package com.garrovik.ui;

class DonutSegmentGeometry
{
	float start;
	float width;
	float bisector;
	
	final HRZoneDonutChartView view;
	
	DonutSegmentGeometry(HRZoneDonutChartView view)
	{
		this.view = view;
	}
	
	@Override
	public String toString()
	{
		return "start="+start+", bisector="+bisector+", width="+width;
	}
}
