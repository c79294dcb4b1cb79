/*
 * Draws points as a share of score around a circle. A thick arc runs clockwise from near the top
 * over points/score of a full turn, and a thin two-line outline covers the rest. setZones only
 * stores the values, so they show on the next draw.
 */
package com.garrovik.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.garrovik.data.Zones;
import com.garrovik.run.R;

public class HRZonePointsInRedView extends DonutChartBaseView {
    
    private int outlineOneColor;
    private int outlineTwoColor;
    private int arcColor;

    private int points = -1;
    private int score = 200;

    public HRZonePointsInRedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        arcColor = res.getColor(R.color.pir_arc_fill);
        outlineOneColor = res.getColor(R.color.pir_outline_one);
        outlineTwoColor = res.getColor(R.color.pir_outline_two);
    }
    
    public void setZones(Zones.Zone zone) {
        score = zone.getScore();
        points = zone.getPoints();
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        // The sweep angle of the current segment (how long we draw)
        float sweep = points > 0 && score > 0 ? (float)points/(float)score * 360 : 0;
        float empty = 360 - sweep;
        // The outline starts where the filled arc ends (-90 is the top) and covers the remaining
        // part. With the 90-degree example, it runs from 0 for 270 degrees back to the top.
        float start = -90 + sweep;
        float inset = 25 * densityScale;
        
        // The arc
        RectF r = new RectF(left+inset-7, top+inset-7, right-inset+7, bottom-inset+7); 

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);

        // Draw 2px border around score
        paint.setColor(outlineOneColor);
        canvas.drawArc(r, start, empty, false , paint);
        paint.setColor(outlineTwoColor);
        // The second outline colour is drawn one pixel inside the first, which gives a two-tone
        // two-pixel border.
        r.top += 1;
        r.left += 1;
        r.bottom -= 1;
        r.right -= 1;
        canvas.drawArc(r, start, empty, false ,  paint);

        if (sweep > 4) {
            paint.setStrokeCap(Paint.Cap.SQUARE);
            paint.setStrokeWidth(15);
            paint.setColor(arcColor);
            inset = 25 * densityScale;
            r.set(left+inset, top+inset, right-inset, bottom-inset);
            // The arc starts 3 degrees past the top and is 4 degrees shorter than the sweep,
            // leaving room for the square caps. It is skipped when the sweep is 4 degrees or less.
            canvas.drawArc(r, -87, sweep - 4, false  , paint);
        }
    }    
}
