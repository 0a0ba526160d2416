package com.zalravo.blackbox.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * A transparent view over the preview that turns pinch gestures into camera zoom values
 * between 0 and the maximum set with setupZoom. While pinching it draws a ring whose size shows
 * the zoom, centred in the preview area.
 */
public class PreviewOverlay extends View {

    private final ScaleGestureDetector scaleDetector;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF previewRect;
    private float maxZoom;
    private float zoomValue;
    private boolean zooming;
    private ZoomListener zoomListener;

    /**
     * Pinch events: start, each new zoom value, end.
     */
    public interface ZoomListener {
        void onZoomStart();

        void onZoomEnd();

        void onZoom(float value);
    }

    public PreviewOverlay(Context context) {
        this(context, null);
    }

    public PreviewOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    /**
     * Enables pinch zoom from currentZoom within 0..maxZoom. A maximum of 0 (no zoom) ignores
     * pinches.
     */
    public void setupZoom(float maxZoom, float currentZoom, ZoomListener listener) {
        this.maxZoom = maxZoom;
        this.zoomValue = Math.max(0f, Math.min(currentZoom, maxZoom));
        this.zoomListener = listener;
    }

    public void setPreviewRect(RectF rect) {
        previewRect = new RectF(rect);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomListener == null || maxZoom <= 0) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!zooming || maxZoom <= 0) {
            return;
        }
        RectF bounds = previewRect != null ? previewRect : new RectF(0, 0, getWidth(), getHeight());
        float minRadius = Math.min(bounds.width(), bounds.height()) / 8f;
        float maxRadius = Math.min(bounds.width(), bounds.height()) / 2.5f;
        float radius = minRadius + (maxRadius - minRadius) * (zoomValue / maxZoom);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, ringPaint);
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            zooming = true;
            zoomListener.onZoomStart();
            invalidate();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // A pinch that doubles the finger distance zooms across the whole range.
            float value = zoomValue + (detector.getScaleFactor() - 1f) * maxZoom;
            value = Math.max(0f, Math.min(value, maxZoom));
            if (value != zoomValue) {
                zoomValue = value;
                zoomListener.onZoom(zoomValue);
                invalidate();
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            zooming = false;
            zoomListener.onZoomEnd();
            invalidate();
        }
    }
}
