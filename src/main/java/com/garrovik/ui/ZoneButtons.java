/*
 * Draws a row of coloured rectangles, one per LabelledItem, each filled with the item's itemId
 * used as a colour and labelled with its title and optional subtitle. The rectangles are rebuilt
 * on every draw, and touch hit-testing and selection both use the ones from the last draw. A touch
 * or a selectButton call draws a white outline inset inside the chosen rectangle and reports its
 * index to the IntValueListener. No rectangles exist before the first draw, so selectButton then
 * stores the index, and onDraw applies and reports it during the next draw.
 */
package com.garrovik.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.garrovik.util.IntValueListener;

import java.util.List;

/**
 * View with n equal-sized buttons for selecting zones.
 *
 */
public class ZoneButtons extends View {
    /**
     * Filled only by onDraw; an empty list means the view has not drawn yet.
     */
    private final List<Rect> buttonRects = com.google.common.collect.Lists.newArrayList();
    private final Paint outlinePaint;
    private List<LabelledItem> buttonInformation;
    private Paint textPaint;
    private Rect selectedRect;
    private Rect selectedInset;
    private int textHeight;
    private float gap;
    private float halfGap;
    private IntValueListener buttonSelectedCallback;
    /**
     * A selection requested before the first draw; the next onDraw consumes both fields and clears
     * them.
     */
    private Integer pendingSelection;
    private Boolean notifyOnSelect;

    public ZoneButtons(Context context) {
        this(context, null);
    }

    public ZoneButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = context.getResources();
        outlinePaint = new Paint();
        outlinePaint.setStrokeWidth(3);
        outlinePaint.setColor(0xFFFFFFFF);
        outlinePaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f,
                                                   resources.getDisplayMetrics());
        textPaint.setTextSize(textSize);
        Rect textBounds = new Rect();
        // Text height is measured once from a fixed sample string and sets both the view height
        // and the subtitle spacing.
        textPaint.getTextBounds("13:37", 0, 5, textBounds);
        textHeight = textBounds.height();
        gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                                        resources.getDisplayMetrics());
        halfGap = gap / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the size the parent offers, whatever the spec mode. Height is six gaps plus one
        // text height, so 10-pixel gaps and 12-pixel text give 72 pixels.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                             (int) (gap * 6 + textHeight));
    }

    public void setButtonSelectedCallback(IntValueListener buttonSelectedCallback) {
        this.buttonSelectedCallback = buttonSelectedCallback;
    }

    public void setButtonInformation(List<LabelledItem> buttonInformation) {
        this.buttonInformation = buttonInformation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (buttonInformation != null) {
            int buttonCount = buttonInformation.size();
            // Buttons are separated by 2-pixel gaps and their widths are truncated, so the last
            // button is stretched to the right edge. For example, 500 pixels and 4 items give a
            // width of (500 - 6) / 4 = 123 and rects 0-123, 125-248, 250-373 and 375-500. This
            // expects a non-empty list, because the count is a divisor.
            int buttonWidth = (getWidth() - (buttonCount - 1) * 2) / buttonCount;
            int height = getHeight();
            float origin = height / 2;
            buttonRects.clear();
            for(int i = 0, count = 0; i < buttonInformation.size(); i++) {
                LabelledItem buttonItem = buttonInformation.get(i);
                Paint buttonPaint = new Paint();
                buttonPaint.setAntiAlias(true);
                buttonPaint.setStyle(Paint.Style.FILL);
                buttonPaint.setColor(buttonItem.itemId);
                int right = i == buttonInformation.size() - 1 ? getWidth() : count
                        + buttonWidth;
                // Built with top and bottom swapped and then sorted, which gives a top of 0 and a
                // bottom at the view height.
                Rect buttonRect = new Rect(count, height, right, 0);
                buttonRect.sort();
                buttonRects.add(buttonRect);
                canvas.drawRect(buttonRect, buttonPaint);
                int labelOrigin = buttonWidth / 2 + count;
                // A lone title is centred, with its baseline one gap below the middle. With a
                // subtitle, both lines start at the same x, chosen to centre the subtitle; the
                // title sits above the middle and the subtitle below it.
                if (TextUtils.isEmpty(buttonItem.subtitle)) {
                    textPaint.setTextAlign(Align.CENTER);
                    canvas.drawText(buttonItem.title, labelOrigin, gap + origin, textPaint);
                } else {
                    textPaint.setTextAlign(Align.LEFT);
                    float textWidth = textPaint.measureText(buttonItem.subtitle);
                    float x = labelOrigin - textWidth / 2;
                    float y = origin - halfGap;
                    canvas.drawText(buttonItem.title, x, y, textPaint);
                    canvas.drawText(buttonItem.subtitle, x, origin + textHeight + halfGap, textPaint);
                }
                count += buttonWidth + 2;

                // A pending index records the selection for this button and reports it only when
                // it came from selectButton; an index past the end is dropped.
                if (pendingSelection != null && i == pendingSelection) {
                    selectedRect = buttonRect;
                    selectedInset = insetForSelection(buttonRect);
                    if (Boolean.TRUE.equals(notifyOnSelect) && buttonSelectedCallback != null) {
                        buttonSelectedCallback.onValueChanged(i);
                    }
                }
            }
            notifyOnSelect = false;
            pendingSelection = null;
            if (selectedInset != null) {
                canvas.drawRect(selectedInset, outlinePaint);
            }
            super.onDraw(canvas);
        }
    }

    @Override public synchronized boolean onTouchEvent(MotionEvent event) {
        // Nothing is handled before the first draw or without a callback, and only ACTION_DOWN is
        // used, so the selection changes on press.
        if (buttonRects.isEmpty() || buttonSelectedCallback == null) {
            return false;
        } else if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        boolean shouldInvalidate = false;
        float x = event.getX();
        Rect activated = null;
        int index = -1;
        for (index = 0; index < buttonRects.size(); index++) {
            Rect y = buttonRects.get(index);
            // Hit-testing uses x only, with the left edge exclusive and the right edge inclusive.
            // With the rects above, x = 124 or 125 lies in the gap and hits nothing, which clears
            // the selection. Touching a disabled item returns at once and leaves the selection
            // unchanged.
            if (y.left < x && y.right >= x) {
                activated = y;
                if (!buttonInformation.get(index).enabled) {
                    return false;
                }
                break;
            }
        }

        if (activated == null) {
            if (selectedRect != null) {
                selectedRect = null;
                selectedInset = null;
                shouldInvalidate = true;
            }
        } else if (!activated.equals(selectedRect)) {
            selectedRect = activated;
            selectedInset = insetForSelection(selectedRect);
            if (buttonSelectedCallback != null) {
                buttonSelectedCallback.onValueChanged(index);
            }
            shouldInvalidate = true;
        }
        if (shouldInvalidate) invalidate();

        return true;
    }

    /**
     * Set the selection programmatically, and callback if the view has been drawn.
     *
     * @return true if the selection was applied immediately.
     */
    public boolean selectButton(int index) {
        // applySelection clears any pending state when nothing has been drawn, so the pending
        // index and the notify flag must be set after it runs.
        boolean applied = applySelection(index);
        if (!applied) {
            notifyOnSelect = true;
            pendingSelection = index;
        } else if (buttonSelectedCallback != null) {
            buttonSelectedCallback.onValueChanged(index);
        }
        return applied;
    }


    /**
     * Set the currently rendered selection state for n views
     * @return true if the selection was applied immediately
     */
    public boolean applySelection(int index) {
        boolean applied = false;
        if (buttonRects.isEmpty()) {
            pendingSelection = null;
            notifyOnSelect = false;
        } else {
            // An index outside the drawn buttons throws from List.get. Unlike selectButton, this
            // method never calls the callback.
            selectedRect = buttonRects.get(index);
            selectedInset = insetForSelection(selectedRect);
            invalidate();
            applied = true;
        }
        return applied;
    }

    public Rect insetForSelection(Rect source) {
        Rect target = new Rect();
        // F is half the stroke width, so the 3-pixel outline lies inside the button. For the
        // sorted rects built in onDraw, top minus bottom is never positive, so the top is always
        // moved down by F. For example, rect 0,0,123,72 becomes left 1, top 1, right 122, bottom
        // 71.
        float F = outlinePaint.getStrokeWidth() / 2;
        target.left = (int) (source.left + F);
        target.right = Math.round(source.right - F);
        if ((source.top - source.bottom) < 4 * F) {
            target.top = (int) (source.top + F);
        } else {
            target.top = (int) (source.bottom - 3 * F);
        }
        target.bottom = Math.round(source.bottom - F);
        return target;
    }
}
