/*
 * Draws an orange diagonal sash across the view's box with a white localized label running along
 * it. onMeasure stores the measured size and, when it changes, turns the drawing cache off and
 * invalidates. draw builds the band and text paths from that stored size, paints nothing while
 * either dimension is zero, and turns the cache back on after painting.
 */
package com.garrovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.garrovik.run.R;

public class JoinedSash extends View {
    /**
     * True when the running platform's View has setLayerType(int, Paint); the constructor checks
     * it before calling that method.
     */
    private static final boolean hasSetLayerType;

    // setLayerType is looked up reflectively since it is missing on older platforms
    static {
        boolean data;
        try {
            View.class.getMethod("setLayerType", new Class[]{Integer.TYPE, Paint.class});
            data = true;
        } catch (NoSuchMethodException e) {
            data = false;
        }
        hasSetLayerType = data;
    }

    private final Paint fillPaint;
    private final String joinedText;
    private int measuredHeight = 0;
    private int measuredWidth = 0;
    private final Paint textPaint;

    public JoinedSash(Context context) {
        this(context, null);
    }

    public JoinedSash(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JoinedSash(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 1 is the software layer type
        if (hasSetLayerType) {
            setLayerType(1, null);
        }
        this.fillPaint = new Paint();
        this.fillPaint.setColor(context.getResources().getColor(R.color.orange));
        this.fillPaint.setAntiAlias(true);
        this.textPaint = new Paint();
        this.textPaint.setColor(context.getResources().getColor(R.color.white));
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextSize(spToPixels(12.0f));
        this.joinedText = getResources().getString(R.string.challenges_joined);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newMeasuredHeight = getMeasuredHeight();
        int newMeasuredWidth = getMeasuredWidth();
        // Only a size change resets the cache, so measure passes at the same size keep the cached
        // drawing.
        if (newMeasuredHeight != this.measuredHeight || newMeasuredWidth != this.measuredWidth) {
            this.measuredHeight = newMeasuredHeight;
            this.measuredWidth = newMeasuredWidth;
            setDrawingCacheEnabled(false);
            invalidate();
        }
    }

    public void draw(Canvas canvas) {
        if (this.measuredHeight != 0 && this.measuredWidth != 0) {
            // For a 100 by 100 view the band is the quadrilateral (0,0), (100,100), (100,58),
            // (42,0).
            Path drawPath = new Path();
            drawPath.moveTo(0.0f, 0.0f);
            drawPath.lineTo((float) this.measuredWidth, (float) this.measuredHeight);
            drawPath.lineTo((float) this.measuredWidth, ((float) this.measuredHeight) * 0.58000004f);
            drawPath.lineTo(((float) this.measuredWidth) * 0.42f, 0.0f);
            drawPath.close();
            canvas.drawPath(drawPath, this.fillPaint);
            Path textPath = new Path();
            // The text path runs from the midpoint of the band's top edge (21,0 at 100 by 100) to
            // the midpoint of its right edge (100,79), following the band's centre line; the
            // vertical offset, height times 0.42 over 6, is 7 there.
            textPath.moveTo((0.42f * ((float) this.measuredWidth)) / 2.0f, 0.0f);
            textPath.lineTo((float) this.measuredWidth, ((float) this.measuredHeight) * 0.79f);
            canvas.drawTextOnPath(this.joinedText, textPath, 0.0f, (((float) this.measuredHeight) * 0.42f) / 6.0f, this.textPaint);
            setDrawingCacheEnabled(true);
        }
    }

    private float spToPixels(float sp) {
        // Multiplying by scaledDensity makes the label size follow the user's font scale setting.
        return getResources().getDisplayMetrics().scaledDensity * sp;
    }
}
