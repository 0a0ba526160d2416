package wei.mark.standout.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.StandOutWindow.StandOutLayoutParams;
import wei.mark.standout.constants.StandOutFlags;

/**
 * Stand-in for the StandOut floating-window library's window view (the library is not served on
 * Maven Central; this is a small replacement written from the app's calls). One Window is one view
 * added to the WindowManager by StandOutWindow.show(int). It holds a body frame that the service
 * fills in createAndAttachView, its StandOut flags, and it moves itself when its body is dragged
 * (FLAG_BODY_MOVE_ENABLE). Size and position changes go through edit() ... commit().
 */
public class Window extends FrameLayout {

    /** Size of the standby (hidden) window, in pixels. */
    private static final int STANDBY_SIZE = 1;

    public final int id;
    public int flags;

    private final StandOutWindow context;
    private final FrameLayout body;
    private StandOutLayoutParams standOutParams;
    private int displayWidth;
    private int displayHeight;

    private float downRawX;
    private float downRawY;
    private int downX;
    private int downY;
    private boolean moving;

    public Window(StandOutWindow context, int id) {
        super(context);
        this.context = context;
        this.id = id;
        body = new FrameLayout(context);
        addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        readDisplaySize();
        context.createAndAttachView(id, body);
    }

    /**
     * The frame the service's views live in.
     */
    public FrameLayout getBody() {
        return body;
    }

    /**
     * The window's own parameters, as last set through setLayoutParams with StandOutLayoutParams.
     */
    @Override
    public StandOutLayoutParams getLayoutParams() {
        return standOutParams;
    }

    /**
     * StandOutLayoutParams become the window's own parameters; others (set by the framework while
     * attaching) are only handed to the view.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (params instanceof StandOutLayoutParams) {
            standOutParams = (StandOutLayoutParams) params;
        }
        super.setLayoutParams(params);
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * True while the window is shrunk to its 1 x 1 standby size.
     */
    public boolean isHideWindow() {
        StandOutLayoutParams params = getLayoutParams();
        return params != null && params.width == STANDBY_SIZE && params.height == STANDBY_SIZE;
    }

    /**
     * Re-reads the display size after a rotation. Returns false while the display does not yet
     * match the wanted orientation, so the caller can try again later.
     */
    public boolean resetDisplaySize(boolean portrait) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        boolean matches = portrait ? metrics.widthPixels <= metrics.heightPixels : metrics.widthPixels >= metrics.heightPixels;
        if (matches) {
            displayWidth = metrics.widthPixels;
            displayHeight = metrics.heightPixels;
        }
        return matches;
    }

    public Editor edit() {
        return new Editor();
    }

    private void readDisplaySize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
    }

    private boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (context.onTouchBody(id, this, this, event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                StandOutLayoutParams params = getLayoutParams();
                downX = params != null ? params.x : 0;
                downY = params != null ? params.y : 0;
                moving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag past the touch threshold takes the gesture away from the child views.
                if (hasFlag(StandOutFlags.FLAG_BODY_MOVE_ENABLE) && isDrag(event)) {
                    moving = true;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                StandOutLayoutParams params = getLayoutParams();
                downX = params != null ? params.x : 0;
                downY = params != null ? params.y : 0;
                moving = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (hasFlag(StandOutFlags.FLAG_BODY_MOVE_ENABLE) && (moving || isDrag(event))) {
                    moving = true;
                    edit().setPosition(downX + (int) (event.getRawX() - downRawX), downY + (int) (event.getRawY() - downRawY)).commit();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moving) {
                    moving = false;
                    StandOutLayoutParams current = getLayoutParams();
                    if (current != null) {
                        context.onWindowPositionChanged(current.x, current.y);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    context.onTouchDown(id, this, this, event);
                }
                return true;
        }
        return false;
    }

    private boolean isDrag(MotionEvent event) {
        int threshold = context.getThreshold();
        return Math.abs(event.getRawX() - downRawX) > threshold || Math.abs(event.getRawY() - downRawY) > threshold;
    }

    /**
     * Collects size and position changes and applies them to the WindowManager on commit().
     */
    public class Editor {

        private final StandOutLayoutParams params;

        private Editor() {
            params = getLayoutParams();
        }

        /**
         * MATCH_PARENT and WRAP_CONTENT are kept as they are; other sizes are not made smaller than
         * the window's minimum size, except the 1 x 1 standby size.
         */
        public Editor setSize(int width, int height) {
            if (params != null) {
                params.width = width > STANDBY_SIZE ? Math.max(width, params.minWidth) : width;
                params.height = height > STANDBY_SIZE ? Math.max(height, params.minHeight) : height;
            }
            return this;
        }

        /**
         * With FLAG_WINDOW_EDGE_LIMITS_ENABLE the position is kept inside the display.
         */
        public Editor setPosition(int x, int y) {
            if (params != null) {
                if (hasFlag(StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE) && params.width > 0 && params.height > 0) {
                    x = Math.max(0, Math.min(x, displayWidth - params.width));
                    y = Math.max(0, Math.min(y, displayHeight - params.height));
                }
                params.x = x;
                params.y = y;
            }
            return this;
        }

        /**
         * Applies the flags and the collected changes to the attached window.
         */
        public void commit() {
            if (params == null) {
                return;
            }
            int windowFlags = flags & ~StandOutFlags.STANDOUT_FLAGS_MASK;
            if (hasFlag(StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE)) {
                windowFlags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            params.flags = StandOutLayoutParams.BASE_FLAGS | windowFlags;
            context.updateViewLayout(id, params);
            if (isHideWindow()) {
                context.onStandbyWindow(id);
            }
        }
    }
}
