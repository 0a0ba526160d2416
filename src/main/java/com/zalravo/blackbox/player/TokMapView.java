/*
 * Extends MapView to turn raw touches into tap, long-press, release and move callbacks on a
 * MapTouchListener, while still passing every event to the map. A long press is queued as a
 * delayed handler message on touch down. It is dropped on movement beyond 30 px, on up or on
 * cancel. An up reports a tap if the press is still pending. With movement disabled, the parent
 * may intercept and no callbacks run.
 */
package com.zalravo.blackbox.player;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.MapView;
import com.zalravo.blackbox.util.Logger;

public class TokMapView extends MapView {

    private final Logger log = new Logger(TokMapView.class);

    private MapTouchListener listener;
    private boolean moveEnabled = true;
    private final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private final int tapTimeout = ViewConfiguration.getTapTimeout();
    /**
     * True from touch down until the finger moves too far or a long press fires; decides whether
     * an up counts as a tap.
     */
    private boolean pressPending = false;
    private float downX;
    private float downY;
    /**
     * Created in the constructor, so it runs on the looper of the thread that builds the view.
     */
    private Handler handler;

    private class TouchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Only message 2 carries a PointF and triggers a callback; 1 and 3 are only
                // logged, and any other code throws.
                case (1):
                    log.error("handleMessage get a SHOW_PRESS");
                    break;
                case (2):
                    PointF point = (PointF) msg.obj;
                    log.error("handleMessage get a LONG_PRESS x:" + point.x + ",y:" + point.y);
                    // Clearing the flag keeps the following up from also reporting a tap.
                    pressPending = false;

                    if (listener != null) {
                        listener.onLongPress(point);
                    }
                    break;
                case (3):
                    log.error("handleMessage get a TAP");
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    public TokMapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initHandler();
    }

    private void initHandler() {
        handler = new TouchHandler();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (!moveEnabled) {
            getParent().requestDisallowInterceptTouchEvent(false);
            return super.dispatchTouchEvent(ev);
        }

        final int action = ev.getAction();
        getParent().requestDisallowInterceptTouchEvent(true);

        if(this.listener != null) {
            listener.onRawTouch(ev);
        }

        float x = ev.getX();
        float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                log.error("ACTION_DOWN x: " + x + ", y: " + y);
                log.error("ACTION_DOWN : " + tapTimeout + " : " + longPressTimeout + " : " + ev.getDownTime());
                // A long press left over from an earlier down is dropped, so at most one is
                // queued.
                handler.removeMessages(2);
                Message msg = new Message();
                msg.obj = new PointF(x, y);
                msg.what = 2;
                // Down time and message time share the uptime clock. With a 100 ms tap timeout and
                // a 500 ms long-press timeout, the press fires 600 ms after the down.
                handler.sendMessageAtTime(msg, ev.getDownTime() + tapTimeout + longPressTimeout);
                downX = x;
                downY = y;
                pressPending = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onMove();
                }

                if (pressPending) {
                    // Moving more than 30 px from the down point on either axis, such as x from
                    // 100 to 131, cancels both the long press and the tap.
                    if (Math.abs(downX - ev.getX()) > 30 || Math.abs(downY - ev.getY()) > 30) {
                        log.error("ACTION_MOVE x: " + x + ", y: " + y);
                        pressPending = false;
                        handler.removeMessages(2);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeMessages(2);
                break;

            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onRelease();
                }

                // Release is reported on every up; the tap follows only if no long press fired and
                // the finger stayed within 30 px.
                handler.removeMessages(2);
                if (pressPending) {
                    if (listener != null) {
                        listener.onTap();
                    }
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    public MapTouchListener getMapTouchEventListener() {
        return listener;
    }

    public void setEnableMove(boolean isEnable) {
        moveEnabled = isEnable;
    }

    public void setMapTouchEventListener(MapTouchListener l) {
        this.listener = l;
    }


    public interface MapTouchListener {
        public void onTap();
        public void onLongPress(PointF lastTouchPoint);
        public void onRelease();
        public void onMove();

        public void onRawTouch(MotionEvent ev);
    }
}
