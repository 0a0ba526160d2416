/*
 * Wraps one PopupWindow with a stored background and content view. The constructor installs a
 * touch interceptor that dismisses the window on any touch outside it. setContentView must run
 * before show, which throws otherwise. show then applies the background, wrap-content size, focus
 * and outside-touch flags, the animation style and the content. Dismissal, showing state and the
 * dismiss listener pass straight through to the window.
 */
package com.zalravo.blackbox.common.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {

	protected Drawable background;
	protected Context context;

	protected PopupWindow popupWindow;
	protected View contentView;

	public BasePopup(Context context) {
		this.background = null;
		this.context = context;
		popupWindow = new PopupWindow(context);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// ACTION_OUTSIDE reaches here because show makes the window outside-touchable;
				// returning true consumes the event after dismissing.
				if (action == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	protected void showContentView() {
		contentView.setVisibility(View.VISIBLE);
	}

	public void show(int animationStyle) {

		if (contentView == null) {
			throw new IllegalStateException(
					"setContentView was not called with a view to display.");
		}

		// Forces the content visible before it is attached; subclasses can override
		// showContentView to change this step.
		showContentView();

		// With no background of its own, an empty BitmapDrawable is used, since PopupWindow relies
		// on a background to handle outside touches on older platform versions.
		if (background == null) {
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			popupWindow.setBackgroundDrawable(background);
		}

		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setAnimationStyle(animationStyle);
		popupWindow.setContentView(contentView);

	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setContentView(View contentView) {
		this.contentView = contentView;
		popupWindow.setContentView(contentView);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		popupWindow.setOnDismissListener(onDismissListener);
	}

}
