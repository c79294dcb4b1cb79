/*
 * Draws how time is spread across heart-rate zones as a donut of coloured arcs, each arc's sweep
 * proportional to its bucket's share of the total time. updateBuckets must run before drawing: it
 * loads the buckets and picks the zone with the most time. Each draw records a segment's start,
 * width and bisector the first time it reaches that index. Later draws use the bisector to rotate
 * the whole view, with an overshoot animation, until the current zone's midpoint sits at the
 * canvas 90-degree angle. Taps are turned into an angle, shifted by the current rotation, matched
 * against the recorded ranges and passed to selectZone, which highlights the zone and notifies the
 * listener.
 */
package com.garrovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;

import com.garrovik.data.Zones;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;
import com.garrovik.util.IntValueListener;

import java.util.Map;
import java.util.TreeMap;

public class HRZoneDonutChartView extends DonutChartBaseView implements View.OnTouchListener {
    private static final String TAG = "SufferScoreView";
    
    /**
     * Sizes below are in density-independent units and are multiplied by the inherited
     * densityScale when drawn.
     */
    private static final int OUTER_INSET = 75;
    private static final int STROKE_WIDTH = 100;
    private static final int HIGHLIGHT_STROKE_WIDTH = 135;
    private static final float HIGHLIGHT_MARGIN = 12.5f; 
    private static final int HIGHLIGHT_EXTRA_WIDTH = 10;
    /**
     * Extra degrees added to each plain segment's sweep, so neighbouring arcs overlap slightly
     * instead of leaving hairline gaps.
     */
    private static final double GAP_BETWEEN_SEGMENTS = 0.25;

    /**
     * The first draw starts in a non-OFF mode, so it always starts one rotation toward the zone
     * chosen by updateBuckets.
     */
    private RotationMode animationState = RotationMode.CW;
    /**
     * The rotation last animated to, in degrees. It is the start of the next animation and the
     * offset used for hit-testing touches.
     */
    private float currentAngle = 0;

    private IntValueListener zoneCallback;
    
    /**
     * Keyed by bucket index. An entry is stored only when none exists yet, so later draws keep the
     * geometry from the first draw that reached that index.
     */
    private final TreeMap<Integer, DonutSegmentGeometry> segments = com.google.common.collect.Maps.newTreeMap();

    /**
     * Index of a bucket holding all of the time, or -1. When set, the chart is one solid ring and
     * zone changes and touches are ignored.
     */
    private int selected = -1;
    private final int[] zoneColors;
    private int totalTime = 0;
    private int animatedZone = 0; // The zone we've rotated to the top of the screen
    private int currentZone = -1; // The zone we rotate to
    private Zones.Zone.DistributionBucket[] buckets = new Zones.Zone.DistributionBucket[] {};
    
    public HRZoneDonutChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setOnTouchListener(this);
        zoneColors = new int[5];
        if (isInEditMode()) {
            for (int i = 0; i < 5; ++i) {
                // Placeholder colours for the layout editor, where the colour array resource is
                // not read.
                zoneColors[i] = 0xFFFF0000 * (i + 1);
            }
        } else {
            TypedArray arrayColors = context.getResources().obtainTypedArray(R.array.heart_rate_zone_colors);
            for (int i = 0; i < 5; ++i) {
                zoneColors[i] = arrayColors.getColor(i, 0xFF000000);
            }
        }
    }
    
    /**
     * Ties keep the earliest index because the comparison is strictly greater. If every time is
     * zero, the current zone is left as it was. Returns the top zone and the total time.
     */
    public Pair<Integer, Integer> updateBuckets(Zones.Zone zone) {
        buckets = zone.getDistributionBuckets();
        totalTime = 0;
        int highest = 0;
        for (int i = 0; i < buckets.length; ++i) {
            totalTime += buckets[i].getTime();
            if (buckets[i].getTime() > highest) {
                animatedZone = i;
                currentZone = i;
                highest = buckets[i].getTime();
            }
        }
        selected = -1;
        // If all times are zero, bucket 0 equals the zero total, so it is marked selected and the
        // chart draws a solid ring in zone 0's colour.
        for (int i = 0; i < buckets.length; ++i) {
            if (buckets[i].getTime() == totalTime) {
                selected = i;
                break;
            }
        }
        
        return new Pair<Integer, Integer>(animatedZone, totalTime);
    }
    
    public void selectZone(int zone) {
        highlightZone(zone);
        if (zoneCallback != null) {
            zoneCallback.onValueChanged(zone);
        }
    }
    
    public void highlightZone(int zone) {
        // Out-of-range zones, a solid-ring chart and the zone already current are all ignored. A
        // zone is also ignored until a draw has recorded its segment.
        if (selected != -1 || zone < 0 || zone > 4 || currentZone == zone) {
            return;
        }
        DonutSegmentGeometry segment = segments.get(zone);
        if (segment != null && segment.start >= 0) {
            // Arms the next onDraw to start the rotation toward this zone.
            animationState = RotationMode.EITHER;
            currentZone = zone;
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        float start = 0; // The start angle of the first segment
        float inset = OUTER_INSET * densityScale;
        RectF r1 = new RectF(left+inset, top+inset, right-inset, bottom-inset); // The arc

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);


        if (selected != -1) {
            paint.setColor(zoneColors[selected]);
            paint.setStrokeWidth(STROKE_WIDTH * densityScale);
            canvas.drawArc(r1, 0, 360, false, paint);
        } else {
            for (int i = 0; i < buckets.length; ++i) {
                float sweep = 0; // The sweep angle of the current segment (how long we draw)

                // Only draw if we have zoneCount data
                if (buckets[i].getTime() > 0) {
                    // Example: times 30, 60 and 90 give a total of 180, so the sweeps are 60, 120
                    // and 180 and the starts are 0, 60 and 180 degrees.
                    sweep = (float)buckets[i].getTime() / (float)totalTime * 360;
                    paint.setColor(zoneColors[i]);
                    start = start % 360;

                    if (i == currentZone) {
                        // The highlighted arc is drawn on a rectangle 12.5 units larger on every
                        // side. A wide white arc goes first, then a 10-unit narrower coloured arc
                        // one degree shorter at each end, which leaves a white rim around the
                        // slice.
                        float dx = HIGHLIGHT_MARGIN * densityScale;
                        float newleft = left+inset - dx;
                        float newtop = top+inset - dx;
                        float newright = right-inset + dx;
                        float newbottom = bottom-inset + dx;
                        RectF highlightR = new RectF(newleft, newtop, newright, newbottom);
                        paint.setStrokeWidth((HIGHLIGHT_STROKE_WIDTH) * densityScale);
                        paint.setColor(0xFFFFFFFF);
                        canvas.drawArc(highlightR, start, sweep, false, paint);

                        // Draw the slice
                        paint.setColor(zoneColors[i]);
                        paint.setStrokeWidth((HIGHLIGHT_STROKE_WIDTH - HIGHLIGHT_EXTRA_WIDTH) * densityScale);
                        canvas.drawArc(highlightR, start + 1, sweep - 2, false, paint);

                    } else {
                        paint.setStrokeWidth(STROKE_WIDTH * densityScale);
                        canvas.drawArc(r1, start, sweep + (float)GAP_BETWEEN_SEGMENTS, false, paint);
                    }
                }
                
                if (segments.containsKey(i)) { } else {
                    DonutSegmentGeometry segment = new DonutSegmentGeometry(this);
                    segment.start = start;
                    segment.width = sweep;
                    // Turning the view by 90 minus the segment's midpoint moves that midpoint to
                    // 90 degrees. Example: start 60 and sweep 120 give -30, which normalizes to
                    // 330. Start 0 and sweep 60 give 60.
                    segment.bisector = 90 - start + -sweep/2; // Bisector value for location calculation on rotation
                    if (segment.bisector < 0) {
                        segment.bisector = normalizeAngle(segment.bisector);
                    }
                    segments.put(i, segment);
                }
                
                start += sweep;
            }

            // Animation started, but careful about which step we're doing
            if (animationState != RotationMode.OFF) {
                DonutSegmentGeometry segment = segments.get(currentZone);
                if (segment != null) {

                    // The animation runs from the previous rotation to the new bisector. fillAfter
                    // keeps the view turned once it ends. A change of more than 180 degrees is
                    // only logged, and the animation still turns the long way round.
                    float prev = currentAngle;
                    float cur = (float)segment.bisector;
                    currentAngle = cur; // Cache current for later animation

                    if (Math.abs(prev-cur) > 180) {
                        AppLog.verbose(TAG, "OVERROTATE");
                    }
                    
                    RotateAnimation animation = new RotateAnimation(prev, cur, 
                            Animation.RELATIVE_TO_SELF, 0.5f, 
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setInterpolator(new OvershootInterpolator(0.8f));
                    animation.setDuration(750);
                    animation.setFillAfter(true);
                    startAnimation(animation);

                    // Reset mode back to off
                    animationState = RotationMode.OFF;
                    
                    // Matching animatedZone to currentZone allows touches again (see onTouch).
                    animatedZone = currentZone;
                }
            }
        }
    }

    private float normalizeAngle(float angle) {
        if (angle < 0) {
            // Adding 360 to a negative angle, for example -30 becomes 330. It is only called here
            // for negative bisectors, which this handles for values down to -360.
            angle = 360 - (Math.abs(angle));
        } else if (angle > 360) {
            angle = angle % 360;
        }
        return angle;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are dropped while a zone change waits for its draw, and on a solid ring. Any
        // other touch is consumed, but only ACTION_UP acts on it.
        if (currentZone != animatedZone || selected != -1) {
            return false;
        } 
        
        if (event.getAction() == MotionEvent.ACTION_UP) {
            PointF centre = new PointF(getWidth()/2, getHeight()/2);
            PointF point = new PointF(event.getX(), event.getY());
            double angleInRadians = angleOf(point, centre, getHeight());
            double angle = Math.toDegrees(angleInRadians);

            // Converts angleOf's clockwise-from-up angle into the canvas convention, clockwise
            // from the right. Up at 0 becomes 270, right at 90 becomes 0 and down at 180 becomes
            // 90.
            if (angle < 90) {
                angle += 270; // Hit on the top of the screen
            } else {
                angle -= 90;
            }
            
            AppLog.verbose(TAG, "mCurrentAngle=" + currentAngle + ", angle=" + angle);
            
            int selectedIndex = -1;
            for (Map.Entry<Integer, DonutSegmentGeometry> item : segments.entrySet()) {
                float c = currentAngle;
                if (currentAngle < 0) {
                    c = 360 + currentAngle;
                }
                float segmentStart = c + item.getValue().start; 
                float segmentEnd = segmentStart + item.getValue().width;
                // Segment ranges are shifted by the rotation and can pass 360, so the touch is
                // also tested one turn higher. Example: with rotation 330, a segment with start 60
                // and width 120 covers 390 to 510. A touch at 60 matches as 420.
                double correctedAngle = 360 + angle;
                if ((angle >= segmentStart && angle < segmentEnd) || 
                        (correctedAngle >= segmentStart && correctedAngle < segmentEnd)) {
                    selectedIndex = item.getKey();
                    break;
                }
            }

            if (selectedIndex != -1 && currentZone != selectedIndex) {
                selectZone(selectedIndex);
            } else if (selectedIndex == -1) {
                AppLog.warn(TAG, "Couldnt find touch index for angle=" + angle);
            }
        }

        return true;
    }

    /**
     * Angle in radians of p1 around the centre p2, measured clockwise from straight up,
     * with y flipped against the given bottom. Both points are modified.
     */
    public static double angleOf(PointF p1, PointF p2, int bottom) {       
        // Flips y so that up is positive, then makes p1 relative to the centre. The callers pass
        // fresh PointF objects because both are overwritten.
        p2.y = (bottom - p2.y);
        p1.y = (bottom - p1.y);

        p1.x -= p2.x;
        p1.y -= p2.y;

        double length = Math.sqrt((float)(p1.x*p1.x + p1.y*p1.y));
        // acos gives the angle from the positive x axis, from 0 to pi. The sign of y picks the
        // half, so right gives pi/2, up gives 0, down gives pi and left-below gives 3pi/2. A point
        // exactly at the centre gives length 0 and a NaN angle, which matches no segment.
        double angle = Math.acos(p1.x/length);

        if (p1.y > 0) {
            angle = Math.PI/2 - angle;
        } else {
            angle = angle + Math.PI/2;
        }

        while (angle < 0) {
            angle += Math.PI*2;
        }

        return angle;
    }

    public void setZoneSelectedCallback(IntValueListener callback) {
        this.zoneCallback = callback;
    }

}
