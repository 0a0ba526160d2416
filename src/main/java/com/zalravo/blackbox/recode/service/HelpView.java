/*
 * Overlay that shows one of three help images. showPage sets the image for pages 1 to 3, makes the
 * view visible, records the page and tells the listener. A tap on the dismiss area hides the view,
 * reports the page that was showing and resets the page to 0. dismiss() hides the view without
 * notifying anyone. The listener is called without a null check, so it must be set before showPage
 * or a tap.
 */
package com.zalravo.blackbox.recode.service;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.Logger;

public class HelpView extends FrameLayout implements View.OnClickListener {
    /**
     * 0 means no page is showing; showPage sets it, and a dismiss-area tap resets it, but
     * dismiss() does not.
     */
    private int currentPage;

    private FrameLayout dismissArea;
    private ImageView helpImage;
    private HelpVisibilityListener visibilityListener;
    public interface HelpVisibilityListener {
        void onHelpHidden(int page);

        void onPageShown(int page);
    }

    public HelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Logger(HelpView.class);
        this.currentPage = 0;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.help_view, this, true);
        dismissArea = (FrameLayout) findViewById(R.id.help_dismiss_view);
        helpImage = (ImageView) findViewById(R.id.help_image);

        dismissArea.setOnClickListener(this);
    }

    /**
     * Hides the view without calling the listener and leaves currentPage unchanged; it returns
     * false when the view was not visible.
     */
    public boolean dismiss() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            return true;
        }
        return false;
    }

    public void showPage(int pageNumber) {
        switch (pageNumber) {
            // A page outside 1 to 3 keeps the previous image but still shows the view, is stored
            // and reaches the listener.
            case 1:
                helpImage.setImageResource(R.drawable.about_help_1);
                break;
            case 2:
                helpImage.setImageResource(R.drawable.about_help_2);
                break;
            case 3:
                helpImage.setImageResource(R.drawable.about_help_3);
                break;
            default:
                break;
        }

        setVisibility(VISIBLE);
        currentPage = pageNumber;
        visibilityListener.onPageShown(pageNumber);
    }

    public HelpVisibilityListener getHelpVisibilityChangedListener() {
        return visibilityListener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.help_dismiss_view) {
            setVisibility(GONE);
            // The listener gets the page being closed before currentPage is reset to 0.
            visibilityListener.onHelpHidden(currentPage);
            currentPage = 0;
        }
    }

    public void setHelpVisibilityChangedListener(HelpVisibilityListener helpVisibilityChangedListener) {
        visibilityListener = helpVisibilityChangedListener;
    }
}
