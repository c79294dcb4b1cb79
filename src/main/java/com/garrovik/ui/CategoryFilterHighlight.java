/*
 * Draws a filled orange circle that CategoryFilterLayout places on the selected range's two
 * boundary buttons. The circle is built on a 62×62 path space with radius 31 centred at (31,31).
 * PathShape scales it to the drawable's bounds, and onSizeChanged sets those bounds to the view
 * size, so the circle stretches to fill the view and becomes an ellipse if width and height
 * differ.
 */
package com.garrovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;

import com.garrovik.run.R;

public class CategoryFilterHighlight extends View {
    private ShapeDrawable shape;

    public CategoryFilterHighlight(Context context, AttributeSet attrs) {
        super(context, attrs);
        Path path = new Path();
        path.addCircle(31.0F, 31.0F, 31.0F, Path.Direction.CW);
        PathShape pathShape = new PathShape(path, 62.0F, 62.0F);
        this.shape = new ShapeDrawable(pathShape);
        this.shape.getPaint().setColor(context.getResources().getColor(R.color.orange));
        this.shape.getPaint().setStyle(Paint.Style.FILL);
        // Initial bounds until the first size change replaces them.
        this.shape.setBounds(0, 0, 62, 62);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.shape.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.shape.setBounds(0, 0, w, h);
    }
}
