package com.zalravo.blackbox.support;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.github.ksoichiro.android.observablescrollview.b_2;
import com.github.ksoichiro.android.observablescrollview.c_2;
import com.github.ksoichiro.android.observablescrollview.d_2;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.core.OverlayLayout;
import com.zalravo.blackbox.util.Logger;

/**
 * Passes scroll callbacks on to the host activity when the host implements b_2. It calls
 * onAccountChanged on each "ACTION_ACCOUNT_CHANGED" broadcast.
 */
public abstract class ObservableScrollFragment extends BaseFragment implements b_2 {

	private Logger logger = new Logger(ObservableScrollFragment.class);

	public OverlayLayout maskView2;

	/**
	 * The receiver is registered on the activity in onCreate and removed in onDestroy. Both calls
	 * use getActivity(), so the fragment must be attached at those points.
	 */
	AccountReceiver accountReceiver = new AccountReceiver();

	public abstract void onAccountChanged();

	private void registerAccountReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_ACCOUNT_CHANGED");
		getActivity().registerReceiver(accountReceiver, filter);
	}

	/**
	 * The call is dropped when the fragment is detached or the host does not implement b_2.
	 */
	@Override
	public void d(c_2 scrollState) {
		if(getActivity() != null && getActivity() instanceof b_2) {
			((b_2) getActivity()).d(scrollState);
		}
	}

	@Override
	public void e() {
		if(getActivity() != null && getActivity() instanceof b_2) {
			((b_2) getActivity()).e();
		}
	}

	@Override
	public void j(int scrollY, boolean firstScroll, boolean dragging) {
		if(getActivity() != null && getActivity() instanceof b_2) {
			((b_2) getActivity()).j(scrollY, firstScroll, dragging);
		}
	}

	public abstract void onPositionChanged(int position);


	/**
	 * This fills maskView2 and leaves the inherited maskView untouched.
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
	 * given to d_2.a. The scroll restore and touch interception only apply when the host
	 * implements b_2. The scroll callbacks are always set.
	 */
	public void setupScrollView(final ObservableGridView scrollView, int containerId) {
		Activity parentActivity = getActivity();
		if (parentActivity instanceof b_2) {
			Bundle args = getArguments();
			if (args != null && args.containsKey("ARG_SCROLL_Y")) {
				final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
				d_2.a(scrollView, new Runnable() {
					@Override
					public void run() {
						scrollView.scrollTo(0, scrollY);
					}
				});
			}
			scrollView.setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(containerId));
		}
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
			// The action check allows for a null intent.
			if(intent != null && "ACTION_ACCOUNT_CHANGED".equals(intent.getAction())) {
				onAccountChanged();
			}
		}

	}
}
