/*
 * Describes one chart series: a headline value and its text, a range from getMinimum to
 * getMaximum, getCount points read by view index, paints, icons, a description and a selected
 * flag.
 */
package com.garrovik.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public interface ChartItem {
	Float getValue();
	String getValueText(Resources resources);
	float getMinimum();
	Paint getPaint();
	Drawable getIconDrawable(Context context);
	Drawable getDotDrawable(Resources resources);
	String getLabelAt(int viewIndex, Resources resources);
	Paint getPaintAt(int viewIndex);
	
	String getDescription(Resources resources);

	boolean isAreaFilled();
	float getMaximum();
	int getCount();
	Paint getStrokePaint();
	float getValueAt(int viewIndex);
	boolean isSelected();
	
	void setSelected(boolean selected);
	boolean hasData();
}
