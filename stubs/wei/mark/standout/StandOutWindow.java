package wei.mark.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import wei.mark.standout.ui.Window;

/**
 * Stand-in for the StandOut floating-window library (wei.mark.standout, a modified fork that is not
 * served on Maven Central). This is a small replacement written from the app's calls, not the
 * library's source: a Service that shows, resizes, hides and closes floating windows through the
 * WindowManager, and answers the intents built by its static get...Intent(Context, Class, ...)
 * helpers. The recorder service extends it and supplies the window content, the layout parameters
 * and the actions (record, photo, hide, go home, kill).
 */
public abstract class StandOutWindow extends Service {

    public static final int DEFAULT_ID = 0;

    /** onStartCommand result after CLOSE_ALL or STOP_AND_DESTORY: the subclass should shut down. */
    public static final int START_CLOSE_ALL = -1000;

    public static final String ACTION_SHOW = "SHOW";
    public static final String ACTION_CLOSE_ALL = "CLOSE_ALL";
    public static final String ACTION_STOP_AND_DESTORY = "STOP_AND_DESTORY";
    public static final String ACTION_VISIBLE = "VISIBLE";
    public static final String ACTION_HIDE = "HIDE";
    public static final String ACTION_GO_HOME = "GO_HOME";
    public static final String ACTION_STOP_RECORDING = "STOP_RECORDING";
    public static final String ACTION_TOGGLE_RECORDING = "STOP";
    public static final String ACTION_TOGGLE_PHOTO = "ACTION_TOGGLE_PHOTO";
    public static final String ACTION_KILL_AUTOBOY = "KILL_AUTOBOY";
    public static final String ACTION_START_BACKGROUND = "START_BACKGROUND";

    private static final String EXTRA_ID = "id";

    private final Map<Integer, Window> windows = new HashMap<Integer, Window>();
    private WindowManager windowManager;

    public static Intent getShowIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return buildIntent(context, cls, ACTION_SHOW, id);
    }

    public static Intent getCloseAllIntent(Context context, Class<? extends StandOutWindow> cls) {
        return buildIntent(context, cls, ACTION_CLOSE_ALL, DEFAULT_ID);
    }

    public static Intent getStopAndDestoryIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return buildIntent(context, cls, ACTION_STOP_AND_DESTORY, id);
    }

    public static Intent getVisibleIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return buildIntent(context, cls, ACTION_VISIBLE, id);
    }

    public static Intent getHideIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return buildIntent(context, cls, ACTION_HIDE, id);
    }

    public static Intent getGoHomeIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return buildIntent(context, cls, ACTION_GO_HOME, id);
    }

    public static Intent getToggleRecordingIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return buildIntent(context, cls, ACTION_TOGGLE_RECORDING, id);
    }

    public static Intent getTogglePhotoIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return buildIntent(context, cls, ACTION_TOGGLE_PHOTO, id);
    }

    public static Intent getStopRecordingIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return buildIntent(context, cls, ACTION_STOP_RECORDING, id);
    }

    private static Intent buildIntent(Context context, Class<? extends StandOutWindow> cls, String action, int id) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        intent.putExtra(EXTRA_ID, id);
        return intent;
    }

    /**
     * Fills the body of a new window.
     */
    public abstract void createAndAttachView(int id, FrameLayout frame);

    /**
     * Layout parameters of a window, asked for when it is shown.
     */
    public abstract StandOutLayoutParams getParams(int id, Window window);

    public abstract void goHome();

    public abstract void hideWindow(int id);

    public abstract void visible(int id);

    public abstract void killAutoboy();

    public abstract void startBackground(int id);

    public abstract void stopRecordingAction(int id);

    public abstract void togglePhotoAction(int id);

    public abstract void toggleRecordingAction(int id);

    /**
     * Called after a commit that left the window at its 1 x 1 standby size.
     */
    public abstract void onStandbyWindow(int id);

    /**
     * Every touch on a window body passes here first; true consumes it.
     */
    public abstract boolean onTouchBody(int id, Window window, View view, MotionEvent event);

    /**
     * A tap (a touch that did not move the window) on the window body.
     */
    public abstract void onTouchDown(int id, Window window, View view, MotionEvent event);

    /**
     * The window was dragged to a new position.
     */
    public abstract void onWindowPositionChanged(int x, int y);

    /**
     * StandOutFlags for a window, optionally with WindowManager flags in the low bits.
     */
    public int getFlags(int id) {
        return 0;
    }

    /**
     * Whether the window layout follows portrait mode.
     */
    public boolean isPortraitMode() {
        return getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Distance in pixels a touch must move before it drags the window.
     */
    public int getThreshold() {
        return ViewConfiguration.get(this).getScaledTouchSlop();
    }

    public Animation getShowAnimation(int id) {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
    }

    public final boolean isExistingId(int id) {
        return windows.containsKey(id);
    }

    public final Window getWindow(int id) {
        return windows.get(id);
    }

    /**
     * Shows the window with this id, creating and adding it to the WindowManager when it does not
     * exist yet.
     */
    public final synchronized Window show(int id) {
        Window window = windows.get(id);
        Animation animation = getShowAnimation(id);
        if (window == null) {
            window = new Window(this, id);
            StandOutLayoutParams params = getParams(id, window);
            window.setFlags(getFlags(id));
            window.setLayoutParams(params);
            windows.put(id, window);
            getWindowManager().addView(window, params);
            window.edit().commit();
        }
        window.setVisibility(View.VISIBLE);
        if (animation != null) {
            window.getBody().startAnimation(animation);
        }
        return window;
    }

    /**
     * Removes the window with this id from the screen. Unknown ids are ignored.
     */
    public final synchronized void close(int id) {
        Window window = windows.remove(id);
        if (window == null) {
            return;
        }
        try {
            getWindowManager().removeView(window);
        } catch (IllegalArgumentException e) {
            // The view was never attached.
        }
    }

    public final synchronized void closeAll() {
        for (Integer id : new ArrayList<Integer>(windows.keySet())) {
            close(id);
        }
    }

    /**
     * Pushes the window's current parameters to the WindowManager. Used by Window.Editor.
     */
    public final void updateViewLayout(int id, StandOutLayoutParams params) {
        Window window = windows.get(id);
        if (window == null || window.getParent() == null) {
            return;
        }
        getWindowManager().updateViewLayout(window, params);
    }

    private WindowManager getWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getWindowManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs the action of an intent built by the get...Intent helpers. CLOSE_ALL and
     * STOP_AND_DESTORY close every window and return START_CLOSE_ALL.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        int id = intent.getIntExtra(EXTRA_ID, DEFAULT_ID);
        String action = intent.getAction();
        if (ACTION_SHOW.equals(action)) {
            show(id);
        } else if (ACTION_CLOSE_ALL.equals(action) || ACTION_STOP_AND_DESTORY.equals(action)) {
            closeAll();
            return START_CLOSE_ALL;
        } else if (ACTION_VISIBLE.equals(action)) {
            visible(id);
        } else if (ACTION_HIDE.equals(action)) {
            hideWindow(id);
        } else if (ACTION_GO_HOME.equals(action)) {
            goHome();
        } else if (ACTION_STOP_RECORDING.equals(action)) {
            stopRecordingAction(id);
        } else if (ACTION_TOGGLE_RECORDING.equals(action)) {
            toggleRecordingAction(id);
        } else if (ACTION_TOGGLE_PHOTO.equals(action)) {
            togglePhotoAction(id);
        } else if (ACTION_KILL_AUTOBOY.equals(action)) {
            killAutoboy();
        } else if (ACTION_START_BACKGROUND.equals(action)) {
            startBackground(id);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        closeAll();
        super.onDestroy();
    }

    /**
     * Layout parameters of a floating window: positioned from the top left corner, translucent,
     * not modal, with a minimum size used by Window.Editor.setSize.
     */
    public static class StandOutLayoutParams extends WindowManager.LayoutParams {

        public static final int BASE_FLAGS = FLAG_NOT_TOUCH_MODAL | FLAG_LAYOUT_NO_LIMITS;

        public final int windowId;
        public int minWidth;
        public int minHeight;

        public StandOutLayoutParams(int id, int width, int height, int xpos, int ypos, int minWidth, int minHeight) {
            super(width, height, overlayType(), BASE_FLAGS, PixelFormat.TRANSLUCENT);
            this.windowId = id;
            this.gravity = Gravity.TOP | Gravity.LEFT;
            this.x = xpos;
            this.y = ypos;
            this.minWidth = minWidth;
            this.minHeight = minHeight;
        }

        @SuppressWarnings("deprecation")
        private static int overlayType() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE;
        }
    }
}
