/*
 * Draws a speedometer needle as a line from a fixed pivot at (85, 84) dp to a tip point computed
 * from the speed. setUnit has to run before updateSpeed, because updateSpeed multiplies speed by
 * mUnitAngle, which is 0 until then and pins the needle at its start. Nothing is drawn until the
 * first updateSpeed. The line is painted before super.draw, so whatever View.draw paints lands on
 * top of it.
 */
package com.zalravo.blackbox.recode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CompassView extends View {
    private Paint paint;

    private boolean isMileYard = false;

    private final int CENTER_X = 85;
    private final int CENTER_Y = 84;
    private float mDensity;

    private boolean isInitialize = false;

    public CompassView(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        mX1 = (int) (CENTER_X * mDensity);
        mY1 = (int) (CENTER_Y * mDensity);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        // This constructor uses a fixed 5 px stroke, while the XML constructor uses 3 dp.
        paint.setStrokeWidth(5);
        paint.setColor(0x88FF0000);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getContext().getResources().getDisplayMetrics().density;
        mX1 = (int) (CENTER_X * mDensity);
        mY1 = (int) (CENTER_Y * mDensity);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3 * mDensity);
        paint.setColor(0x88FF0000);
    }

    private double mUnitAngle;
    private int mX1 = 0;
    private int mY1 = 0;
    private int mX2 = 0;
    private int mY2 = 0;

    @Override
    public void draw(Canvas canvas) {
        if (isInitialize) {
            canvas.drawLine(mX1, mY1, mX2, mY2, paint);
        }
        super.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and always takes 169 × 129 dp.
        setMeasuredDimension((int) (169 * mDensity), (int) (129 * mDensity));
    }

    public void setUnit(boolean isProgressMile) {
        int maxKPH = 160;
        if (isProgressMile) {
            maxKPH = 240;
        }
        // atan2(33, 55) ≈ 0.540 rad, so the sweep is about 3.14 + 1.081 = 4.221 rad. That gives
        // about 0.02638 rad per unit for 160, or 0.01759 for 240 in mile mode.
        double startAngle = Math.atan2(33, 55);
        double angle = 3.14 + 2 * startAngle;
        mUnitAngle = angle / maxKPH;
        Log.d("TEST", "mUnitAngle:" + mUnitAngle);
    }

    public void updateSpeed(double speed) {
        double radian = speed * mUnitAngle;
        // Rotates the start vector (-55, -33) by the speed angle. At speed 0, x2 = -55 and y2 =
        // 33, so the tip sits at (30, 51) dp, left of and above the pivot. Larger speeds turn it
        // clockwise on screen; at π/2 the tip is at (118, 29) dp.
        double x2 = -55 * Math.cos(radian) - (-33) * Math.sin(radian);
        double y2 = -55 * (-Math.sin(radian)) - (-33) * Math.cos(radian);
        mX2 = (int) ((x2 + CENTER_X) * mDensity);
        mY2 = (int) ((-y2 + CENTER_Y) * mDensity);
        Log.d("TEST", "mX2:" + mX2 + ",mY2:" + mY2);
        isInitialize = true;
        invalidate();
    }
}
