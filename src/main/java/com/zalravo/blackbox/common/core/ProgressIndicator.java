/*
 * Provides an in-layout loading overlay with an optional message. The constructor inflates
 * progress_popup, sizes the view to fill its parent and hides it, so it starts out of sight; show
 * makes it visible, optionally applying a touch-blocking mask first, and dismiss hides it again.
 * The mask flag and color are plain fields read only when show calls createMask, so they must be
 * set before show to take effect.
 */
package com.zalravo.blackbox.common.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.UaTools;

public class ProgressIndicator extends LinearLayout {

    private Activity mActivity;

    private TextView progress_text;

    private Context mContext;
    private boolean isEnableMask = false;
    private int maskColor = R.color.viewfinder_mask;

    public ProgressIndicator(Context context) {
        super(context);

        // The context must be an Activity; any other Context fails this cast with a
        // ClassCastException.
        mActivity = (Activity) context;

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inf = (LayoutInflater) (context.getSystemService(infService));
        inf.inflate(R.layout.progress_popup, this, true);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(params);
        setLayoutParams(rparams);

        progress_text = (TextView) findViewById(R.id.progress_text);

        dismiss();
    }

    public void show(String text) {
        // Once applied, the mask background and click listener stay on the layout through dismiss
        // and later show calls.
        if (isEnableMask) {
            createMask();
        }

        setVisibility(VISIBLE);

        // When UaTools.isNull(text) is true the text view is hidden, yet setText below still runs
        // with that value.
        if (UaTools.isNull(text)) {
            progress_text.setVisibility(View.GONE);
        } else {
            progress_text.setVisibility(View.VISIBLE);
        }

        progress_text.setText(text);
    }

    public void dismiss() {

        if (this.getVisibility() == View.VISIBLE) {
            setVisibility(GONE);
        }
    }

    public boolean isEnableMask() {
        return isEnableMask;
    }

    public void setEnableMask(boolean isEnableMask) {
        this.isEnableMask = isEnableMask;
    }

    /**
     * Takes a color resource id, not a color value, since createMask passes it to
     * setBackgroundResource.
     */
    public void setMaskColor(int colorResource) {
        this.maskColor = colorResource;
    }

    public void createMask() {
        LinearLayout fullscreenLayout = (LinearLayout) findViewById(R.id.fullscreen_loading);
        if (fullscreenLayout != null) {
            fullscreenLayout.setBackgroundResource(maskColor);
            // swallow touches so views under the mask are not clickable
            fullscreenLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    private void removeMask() {
        LinearLayout fullscreenLayout = (LinearLayout) findViewById(R.id.fullscreen_loading);
        if (fullscreenLayout != null) {
            fullscreenLayout.setBackgroundResource(R.color.transparent);
            fullscreenLayout.setOnClickListener(null);
        }
    }

    /**
     * INVISIBLE as well as GONE counts as not showing.
     */
    public boolean isShowing() {
        boolean showing = false;
        if (getVisibility() == View.VISIBLE) {
            showing = true;
        }

        return showing;
    }

}
