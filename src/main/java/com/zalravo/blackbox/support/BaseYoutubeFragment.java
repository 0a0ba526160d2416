/*
 * Base fragment for the YouTube-style screens. It holds a progress indicator, a lazily built Gson,
 * a tag and a Handler from its parent, and forwards ObservableScrollView events to the host
 * activity when that activity implements ObservableScrollViewCallbacks. A receiver registered on
 * the activity in onCreate and removed in onDestroy turns ACTION_ACCOUNT_CHANGED broadcasts into
 * calls to the subclass's onAccountChanged. Subclasses pass their inflated root to initialize to
 * attach the indicator, and pass their grid to setScrollViewCallbacks to hook up scrolling.
 */
package com.zalravo.blackbox.support;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.gson.Gson;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.common.core.ProgressIndicator;

public abstract class BaseYoutubeFragment extends Fragment implements ObservableScrollViewCallbacks {

    /**
     * Argument key for an initial vertical scroll offset that setScrollViewCallbacks restores.
     */
    public static final String ARG_SCROLL_Y = "ARG_SCROLL_Y";
    public static final String EXTRA_POSITION = "EXTRA_POSITION";
    /**
     * Broadcast action that makes each registered instance call onAccountChanged.
     */
    public static final String ACTION_ACCOUNT_CHANGED = "ACTION_ACCOUNT_CHANGED";

    private final Logger logger = new Logger(BaseYoutubeFragment.class);
    private String tag;
    private Gson gson;

    public Handler parentHandler;

    public ProgressIndicator progressIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        regReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Goes through the activity because regReceiver registered there, so the fragment must
        // still be attached to its activity at this point.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * If root contains rootPanel, a masked indicator is created, added to it, and becomes the one
     * setProgressBarVisibility drives. Without rootPanel the indicator is created but never added
     * to a layout.
     */
    public void initialize(View root) {
        progressIndicator = new ProgressIndicator(getActivity());

        if (root.findViewById(R.id.rootPanel) != null) {
            ViewGroup rootPanel = (ViewGroup) root.findViewById(R.id.rootPanel);
            progressIndicator = new ProgressIndicator(getActivity());
            progressIndicator.setEnableMask(true);
            rootPanel.addView(progressIndicator);
        }
    }

    public Handler getParentHandler() {
        return parentHandler;
    }

    /**
     * Created on first call and reused afterwards; no synchronization guards the lazy creation.
     */
    public Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public void setParentHandler(Handler parentHandler) {
        this.parentHandler = parentHandler;
    }

    public String getBaseTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Does nothing until initialize has run; true shows the indicator with the message, false
     * dismisses it.
     */
    public void setProgressBarVisibility(boolean visible, String message) {
        if (progressIndicator != null) {
            if (visible)
                progressIndicator.show(message);
            else
                progressIndicator.dismiss();
        }
    }

    abstract public void setToolbarHeight(int height);

    abstract public void reload();

    abstract public void onAccountChanged();

    abstract public boolean onKeyDown(View v, int keyCode, KeyEvent event);

    /// Receiver
    private class MainServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();
                if (BaseYoutubeFragment.ACTION_ACCOUNT_CHANGED.equals(action)) {
                    onAccountChanged();
                }
            }
        }
    }

    /**
     * Registered on the activity, so account broadcasts reach this fragment from onCreate until
     * onDestroy.
     */
    MainServiceReceiver receiver = new MainServiceReceiver();

    private void regReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(BaseYoutubeFragment.ACTION_ACCOUNT_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    // Scroll events are forwarded to the parent activity
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        // The event is dropped when the fragment is detached or the host does not implement the
        // callbacks; the same check guards the two methods below.
        if (getActivity() != null && getActivity() instanceof ObservableScrollViewCallbacks) {
            ((ObservableScrollViewCallbacks) getActivity()).onScrollChanged(scrollY, firstScroll, dragging);
        }
    }

    @Override
    public void onDownMotionEvent() {

        if (getActivity() != null && getActivity() instanceof ObservableScrollViewCallbacks) {
            ((ObservableScrollViewCallbacks) getActivity()).onDownMotionEvent();
        }
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

        if (getActivity() != null && getActivity() instanceof ObservableScrollViewCallbacks) {
            ((ObservableScrollViewCallbacks) getActivity()).onUpOrCancelMotionEvent(scrollState);
        }
    }

    /**
     * The scroll restore and touch interception are set up only when the host activity implements
     * the callbacks. The fragment is registered as the grid's callback in every case, so grid
     * events always reach the forwarding methods above.
     */
    public void setScrollViewCallbacks(final ObservableGridView observableGridView, final int toolbarControlId) {

        Activity parentActivity = getActivity();
        if (parentActivity instanceof ObservableScrollViewCallbacks) {
            Bundle args = getArguments();
            if (args != null && args.containsKey(BaseYoutubeFragment.ARG_SCROLL_Y)) {
                // The scroll is deferred until the grid's next global layout. For example,
                // ARG_SCROLL_Y 240 scrolls the grid 240 px down once layout is done; a missing key
                // skips the restore.
                final int scrollY = args.getInt(BaseYoutubeFragment.ARG_SCROLL_Y, 0);
                ScrollUtils.addOnGlobalLayoutListener(observableGridView, new Runnable() {
                    @Override
                    public void run() {
                        observableGridView.scrollTo(0, scrollY);
                    }
                });
            }
            // The activity's view with toolbarControlId is given to the grid as the view group
            // that intercepts its touches.
            observableGridView.setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(toolbarControlId));
        }

        observableGridView.setScrollViewCallbacks(this);
    }

}
