package com.zalravo.blackbox.util2;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

/**
 * Keeps a toolbar at the action bar height of the current configuration (it is lower in
 * landscape), for activities that handle rotation themselves.
 */
public class ToolbarHelper {

    public static void adjustToolbar(Context context, Toolbar toolbar) {
        if (context == null || toolbar == null) {
            return;
        }
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) {
            return;
        }
        int height = TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        if (params != null) {
            params.height = height;
            toolbar.setLayoutParams(params);
        }
        toolbar.setMinimumHeight(height);
    }

    public static void updateToolbar(Context context, Toolbar toolbar) {
        adjustToolbar(context, toolbar);
    }
}
