/*
 * Draws a filled circle with a two-pixel outline near the top of the view. Once setPir has given a
 * value of zero or more, the number appears in white, centred in the circle. The default of -1
 * draws the circle with no number.
 */
package com.garrovik.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.garrovik.run.R;

public class HRZonePointsInRedNumberView extends DonutChartBaseView {
    
    private int points = -1;
    private int outlineColor;
    private int fillColor;

    public HRZonePointsInRedNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        fillColor = res.getColor(R.color.pir_number_fill);
        outlineColor = res.getColor(R.color.pir_number_outline);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }
    
    public void setPir(int pir) {
        this.points = pir;
        invalidate();
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        float radius = 40 * densityScale;
        // The circle sits in the view's top radius band and is pulled up ten pixels.
        float centreY = top + radius - 10 ; // -10 is hack tweak to sit a little higher up... 
        
        paint.setColor(outlineColor);
        canvas.drawCircle(centerX, centreY, radius, paint); 
        paint.setColor(fillColor);
        canvas.drawCircle(centerX, centreY, radius - 2, paint);

        if (points > -1) {
            paint.setColor(0xFFFFFFFF);
            paint.setTextAlign(Paint.Align.CENTER);
            
            // Values of 100 or more get a slightly smaller font, so three digits still fit inside
            // the circle.
            float textSize = points < 100 ? radius - 2 : radius - 5;
            paint.setTextSize(textSize);
            // The baseline is lowered by a quarter of the text size, so the digits sit roughly
            // centred on the circle's middle.
            canvas.drawText(Integer.toString(points), centerX, centreY + paint.getTextSize()/4, paint);
        }
    }
}
