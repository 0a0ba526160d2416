/*
 * Frame layout that passes each size change to its registered listeners in the order they were
 * added. Listeners receive only the new width and height.
 */
package com.zalravo.blackbox.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zalravo.blackbox.util.Logger;

import java.util.ArrayList;

public class PreviewFrameLayout extends FrameLayout {

    private ArrayList<SizeChangedListener> sizeListeners;
    private final Logger log = new Logger(PreviewFrameLayout.class);

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.sizeListeners = new ArrayList<SizeChangedListener>();
    }

    /**
     * Duplicates are not filtered, so a listener added twice is called twice per change.
     */
    public void addSizeChangedListener(SizeChangedListener listener){
        sizeListeners.add(listener);
    }



    /**
     * The old width and height are dropped; only the new size is forwarded.
     */
    @Override
    protected void onSizeChanged(int w, int h, int old_w, int old_h) {
        if(sizeListeners != null){
            for(SizeChangedListener l : sizeListeners){
                l.onSizeChanged(w, h);
            }
        }
    }

    public void setAspectRatio(double d) { }


    public static interface SizeChangedListener {
        void onSizeChanged(int w, int h);
    }
}
