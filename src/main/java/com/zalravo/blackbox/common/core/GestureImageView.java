/*
 * Shows a bitmap through an image matrix that fits it to the view, then lets the user drag it and
 * pinch-zoom it between minZoom and maxZoom while keeping it inside the view edges. onMeasure
 * computes the fit scale and centring margins from the bitmap size recorded by setImageBitmap,
 * resets the zoom to 1 and derives the pan limits overflowX and overflowY. The touch listener
 * passes each event to the ScaleGestureDetector and then handles dragging and taps itself. The
 * detector's ScaleListener shares touchMode, currentZoom and the matrix with that listener. A
 * short tap is reported through OnImageTouchListener.
 */
package com.zalravo.blackbox.common.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

public class GestureImageView extends AppCompatImageView {

    /**
     * Called for a tap: a single-pointer press released within 8 pixels of its down point on each
     * axis.
     */
    public interface OnImageTouchListener {
        void onTap(View view, MotionEvent e);
    }

    ScaleGestureDetector detector;
    Matrix matrix;
    /**
     * 0 is idle, 1 a one-finger drag, 2 a pinch; ACTION_DOWN sets 1, onScaleBegin sets 2, and
     * ACTION_UP or ACTION_POINTER_UP resets to 0.
     */
    int touchMode = 0;
    PointF lastTouch = new PointF();
    PointF downPoint = new PointF();
    float minZoom = 1.0f;
    float maxZoom = 3.0f;
    /**
     * Every onMeasure overwrites this with 1.0, so the starting value lasts only until the first
     * measure.
     */
    float currentZoom = 1.5f;

    float viewWidth;
    float viewHeight;
    float marginX;
    float marginY;
    float imageWidth;
    float imageHeight;
    /**
     * Pan limits: the translation on each axis is kept in [-overflow, 0]. The value is view size
     * times (zoom - 1) minus both margins times zoom; for example, a view 1080 wide with margin 0
     * at zoom 2 gives 1080, the width pushed past the view.
     */
    float overflowX;
    float overflowY;
    float bitmapWidth;
    float bitmapHeight;
    /**
     * Reused buffer for the nine matrix entries, read to get the current translation.
     */
    float[] matrixValues;

    OnImageTouchListener onImageTouchListener;

    public void setImageTouchListener(OnImageTouchListener listener) {
        onImageTouchListener = listener;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @SuppressLint("ClickableViewAccessibility")
    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        init(context);
    }

    private void init(@NonNull Context context) {
        super.setClickable(true);
        detector = new ScaleGestureDetector(context, new ScaleListener());
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // The detector sees each event first, so a pinch can set touchMode to 2 and keep
                // the drag branch below from also panning.
                detector.onTouchEvent(e);

                matrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X]; // 위치값
                float y = matrixValues[Matrix.MTRANS_Y]; // 위치값
                PointF curr = new PointF(e.getX(), e.getY());

                // getAction() is compared unmasked, so the ACTION_POINTER_UP case matches only
                // when the lifted pointer has index 0.
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        lastTouch.set(e.getX(), e.getY());
                        downPoint.set(lastTouch);
                        touchMode = 1;
                        break;

                    case MotionEvent.ACTION_MOVE:

                        if (touchMode == 1) {

                            float deltaX = curr.x - lastTouch.x;
                            float deltaY = curr.y - lastTouch.y;
                            // The scaled image size decides which axes can pan. An axis narrower
                            // than the view is locked. Any other axis is clamped so its
                            // translation stays between -overflow and 0.
                            float scaleWidth = Math.round(imageWidth * currentZoom);
                            float scaleHeight = Math.round(imageHeight * currentZoom);
                            if (scaleWidth < viewWidth) {
                                deltaX = 0;
                                if (y + deltaY > 0)
                                    deltaY = -y;
                                else if (y + deltaY < -overflowY)
                                    deltaY = -(y + overflowY);
                            } else if (scaleHeight < viewHeight) {
                                deltaY = 0;
                                if (x + deltaX > 0)
                                    deltaX = -x;
                                else if (x + deltaX < -overflowX)
                                    deltaX = -(x + overflowX);
                            } else {
                                // Example: x = -100, overflowX = 500 and deltaX = 150 give x +
                                // deltaX = 50 > 0, so deltaX becomes 100 and the left edge stops
                                // at the view edge.
                                if (x + deltaX > 0)
                                    deltaX = -x;
                                else if (x + deltaX < -overflowX)
                                    deltaX = -(x + overflowX);
                                if (y + deltaY > 0)
                                    deltaY = -y;
                                else if (y + deltaY < -overflowY)
                                    deltaY = -(y + overflowY);
                            }

                            matrix.postTranslate(deltaX, deltaY);
                            lastTouch.set(curr.x, curr.y);
                        }

                        break;

                    case MotionEvent.ACTION_UP:

                        int prevMode = touchMode;
                        touchMode = 0;
                        int xDiff = (int) Math.abs(curr.x - downPoint.x);
                        int yDiff = (int) Math.abs(curr.y - downPoint.y);
                        // Only a drag still in mode 1 (no pinch began) that ended within 8 pixels
                        // of its start counts as a tap; performClick runs before the listener.
                        if (prevMode == 1 && xDiff < 8 && yDiff < 8) {
                            performClick();
                            if(onImageTouchListener != null)
                                onImageTouchListener.onTap(v, e);
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = 0;
                        break;
                }

                // The matrix is reapplied after every event, which also covers changes the scale
                // listener made.
                setImageMatrix(matrix);
                invalidate();
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Rebuilds the fit from scratch on every measure, dropping any zoom and pan. The smaller
        // ratio is taken so the whole bitmap fits: a 1080x1920 view and a 1920x1080 bitmap give
        // scale 0.5625, marginX 0 and marginY 656.25.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        float w = viewWidth / bitmapWidth;
        float h = viewHeight / bitmapHeight;
        float scale = Math.min(w, h);

        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        currentZoom = 1.0f;
        marginX = (viewWidth - (scale * bitmapWidth));
        marginY = (viewHeight - (scale * bitmapHeight));
        marginY = marginY / 2.0f;
        marginX = marginX / 2.0f;

        matrix.postTranslate(marginX, marginY);
        // Fitted image size at zoom 1. In the example above this is 1080x607.5, overflowX is 0 and
        // overflowY is -1312.5, so neither axis can pan yet.
        imageWidth = viewWidth - (marginX * 2.0f);
        imageHeight = viewHeight - (marginY * 2.0f);
        overflowX = (viewWidth * currentZoom) - viewWidth - (marginX * 2.0f) * currentZoom;
        overflowY = (viewHeight * currentZoom) - viewHeight - (marginY * 2.0f) * currentZoom;

        setImageMatrix(matrix);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // The detector's factor is cut so currentZoom stays in [minZoom, maxZoom]. For
            // example, at zoom 2.8 a factor of 1.2 would give 3.36, so the factor becomes 3/2.8
            // and the zoom becomes 3.
            float prevZoom = currentZoom;
            float scaleFactor = detector.getScaleFactor();
            currentZoom = currentZoom * scaleFactor;
            if (currentZoom > maxZoom) {
                scaleFactor = maxZoom / prevZoom;
                currentZoom = maxZoom;
            } else if (currentZoom < minZoom) {
                scaleFactor = minZoom / prevZoom;
                currentZoom = minZoom;
            }

            // The pan limits must follow the new zoom before any clamping below.
            overflowX = (viewWidth * currentZoom) - viewWidth - (marginX * 2.0f) * currentZoom;
            overflowY = (viewHeight * currentZoom) - viewHeight - (marginY * 2.0f) * currentZoom;

            // While the scaled image is no larger than the view on some axis, it scales about the
            // view centre. When it shrinks, only one axis is pulled back inside its limits:
            // vertical if the width is below the view width, horizontal otherwise.
            if ((imageWidth * currentZoom) <= viewWidth || (imageHeight * currentZoom) <= viewHeight) {

                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);

                if(scaleFactor < 1) {

                    matrix.getValues(matrixValues);
                    float x = matrixValues[Matrix.MTRANS_X];
                    float y = matrixValues[Matrix.MTRANS_Y];
                    if(scaleFactor < 1) {

                        int scaleWidth = Math.round(imageWidth * currentZoom);
                        if (scaleWidth < viewWidth) {
                            if (y < -overflowY)
                                matrix.postTranslate(0, -(y + overflowY));
                            else if (y > 0)
                                matrix.postTranslate(0, -y);
                        } else {
                            if (x < -overflowX)
                                matrix.postTranslate(-(x + overflowX), 0);
                            else if (x > 0)
                                matrix.postTranslate(-x, 0);
                        }
                    }
                }
            }
            else {

                // Once the image exceeds the view on both axes, it scales about the pinch focus.
                // When it shrinks, both translations are pulled back into [-overflow, 0].
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                matrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];

                if(scaleFactor < 1) {
                    if (x < -overflowX) {
                        matrix.postTranslate(-(x + overflowX), 0);
                    } else if (x > 0) {
                        matrix.postTranslate(-x, 0);
                    }
                    if (y < -overflowY) {
                        matrix.postTranslate(0, -(y + overflowY));
                    } else if (y > 0) {
                        matrix.postTranslate(0, -y);
                    }
                }

            }

            return true;
        }
    }
}
