/*
 * Base for fragments built around an ObservableGridView that pass scroll events up to the host
 * activity and react to account changes. setupScrollView makes this fragment the grid's callback
 * receiver, and the three scroll callbacks forward to the host when it supports them. A receiver
 * on the host activity, registered in onCreate and unregistered in onDestroy, triggers
 * onAccountChanged.
 */
package com.zalravo.blackbox.support;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.core.OverlayLayout;
import com.zalravo.blackbox.util.Logger;

/**
 * Passes scroll callbacks on to the host activity when the host implements ObservableScrollViewCallbacks. It calls
 * onAccountChanged on each "ACTION_ACCOUNT_CHANGED" broadcast.
 */
public abstract class ObservableScrollFragment extends BaseFragment implements ObservableScrollViewCallbacks {

	private Logger logger = new Logger(ObservableScrollFragment.class);

	public OverlayLayout maskView2;

	/**
	 * One instance per fragment. The same object is passed to register and unregister, and both
	 * calls go through the host activity, so the fragment must be attached at onCreate and at
	 * onDestroy.
	 */
	AccountReceiver accountReceiver = new AccountReceiver();

	public abstract void onAccountChanged();

	private void registerAccountReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_ACCOUNT_CHANGED");
		// From API 33 the receiver is not exported, so only broadcasts from inside the app reach
		// it.
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(accountReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(accountReceiver, filter);
		}
	}

	/**
	 * The call is dropped when the fragment is detached or the host does not implement ObservableScrollViewCallbacks.
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		if(getActivity() != null && getActivity() instanceof ObservableScrollViewCallbacks) {
			((ObservableScrollViewCallbacks) getActivity()).onUpOrCancelMotionEvent(scrollState);
		}
	}

	@Override
	public void onDownMotionEvent() {
		if(getActivity() != null && getActivity() instanceof ObservableScrollViewCallbacks) {
			((ObservableScrollViewCallbacks) getActivity()).onDownMotionEvent();
		}
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		if(getActivity() != null && getActivity() instanceof ObservableScrollViewCallbacks) {
			((ObservableScrollViewCallbacks) getActivity()).onScrollChanged(scrollY, firstScroll, dragging);
		}
	}

	public abstract void onPositionChanged(int position);


	/**
	 * Fills maskView2 and leaves the inherited maskView untouched. As in BaseFragment, the mask is
	 * attached only when the view has a root ViewGroup.
	 */
	@Override
	public void addMask(View view) {
		maskView2 = new OverlayLayout(getActivity());
		if(view.findViewById(R.id.root) != null) {
			ViewGroup root = (ViewGroup) view.findViewById(R.id.root);
			maskView2 = new OverlayLayout(getActivity());
			maskView2.setEnableMask(true);
			root.addView(maskView2);	
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerAccountReceiver();
	}


	/**
	 * Example: arguments with ARG_SCROLL_Y = 240 scroll the grid to (0, 240) from the runnable
	 * given to ScrollUtils.addOnGlobalLayoutListener. The scroll restore and touch interception only apply when the host
	 * implements ObservableScrollViewCallbacks. The scroll callbacks are always set.
	 */
	public void setupScrollView(final ObservableGridView scrollView, int containerId) {
		Activity parentActivity = getActivity();
		if (parentActivity instanceof ObservableScrollViewCallbacks) {
			Bundle args = getArguments();
			// A missing key leaves the grid where it is. When the key is present, the scroll is
			// deferred until the grid has been laid out.
			if (args != null && args.containsKey("ARG_SCROLL_Y")) {
				final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
				ScrollUtils.addOnGlobalLayoutListener(scrollView, new Runnable() {
					@Override
					public void run() {
						scrollView.scrollTo(0, scrollY);
					}
				});
			}
			// The container is looked up on the host activity, so containerId must name a
			// ViewGroup in the activity's layout.
			scrollView.setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(containerId));
		}
		// Set in every case, so grid events always reach this fragment's forwarding methods.
		scrollView.setScrollViewCallbacks(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(accountReceiver);
	}

	private class AccountReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && "ACTION_ACCOUNT_CHANGED".equals(intent.getAction())) {
				onAccountChanged();
			}
		}

	}
}
