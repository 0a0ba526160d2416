package com.zalravo.blackbox.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a rule-of-thirds grid (two vertical and two horizontal lines) over the preview area set
 * with setDrawBounds; before that, over the whole view.
 */
public class GridLines extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF drawBounds;

    public GridLines(Context context) {
        this(context, null);
    }

    public GridLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(160, 255, 255, 255));
        paint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setDrawBounds(RectF bounds) {
        drawBounds = new RectF(bounds);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF bounds = drawBounds != null ? drawBounds : new RectF(0, 0, getWidth(), getHeight());
        float thirdWidth = bounds.width() / 3f;
        float thirdHeight = bounds.height() / 3f;
        for (int i = 1; i < 3; i++) {
            float x = bounds.left + thirdWidth * i;
            canvas.drawLine(x, bounds.top, x, bounds.bottom, paint);
            float y = bounds.top + thirdHeight * i;
            canvas.drawLine(bounds.left, y, bounds.right, y, paint);
        }
    }
}
