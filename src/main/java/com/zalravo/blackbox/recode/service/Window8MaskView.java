/*
 * A RelativeLayout that reports its new width and height to an optional listener whenever a layout
 * pass changes its bounds.
 */
package com.zalravo.blackbox.recode.service;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class Window8MaskView extends RelativeLayout {

  private OnMaskSizeChangedListener onMaskSizeChangedListener;
  public Window8MaskView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public Window8MaskView(Context context) {
    super(context);
  }


  public OnMaskSizeChangedListener getOnMaskSizeChangedListener() {
    return onMaskSizeChangedListener;
  }

  public void setOnMaskSizeChangedListener(
    OnMaskSizeChangedListener onMaskSizeChangedListener) {
    this.onMaskSizeChangedListener = onMaskSizeChangedListener;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
    int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Reports only when bounds change, as right minus left by bottom minus top. For example,
    // bounds 0 to 640 by 0 to 360 give 640 by 360. A null listener is skipped.
    if (changed) {
      if (null != onMaskSizeChangedListener) {
        onMaskSizeChangedListener.onSizeChanged(right - left, bottom - top);
      }
    }
  }

  public interface OnMaskSizeChangedListener {

    void onSizeChanged(int w, int h);
  }
}
