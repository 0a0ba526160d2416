/*
 * Turns ListView scroll callbacks into coarse up and down events for a ScrollChangeListener by
 * comparing each new first visible position with the one stored from the previous callback.
 */
package com.zalravo.blackbox.common.core;

import android.widget.AbsListView;
import android.widget.ListView;

public class TabControlScrollListener implements AbsListView.OnScrollListener {
    
    /**
     * Starts at 0, so the first callback with a first visible item above 0 reports a scroll up,
     * while one at 0 reports nothing.
     */
    private int mLastFirstVisibleItem = 0;
    private ScrollChangeListener scrollChangeListener;

    
    public TabControlScrollListener(ScrollChangeListener scrollChangeListener){
        this.scrollChangeListener = scrollChangeListener;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // The view must be a ListView or this cast throws, and the listener must be non-null.
        ListView listview = (ListView)view;
        
        // reached the end of the list: treat as scrolling up without updating the last position
        if( lastInScreen > 0 && totalItemCount > 0 && lastInScreen == listview.getCount() ) {
            scrollChangeListener.onScrollUp();
            return;
        }

        // Example: stored 3, now 5 gives onScrollUp and stores 5; a later 2 gives onScrollDown; an
        // unchanged 5 reports nothing but is still stored.
        if( firstVisibleItem > mLastFirstVisibleItem ) {
            scrollChangeListener.onScrollUp();
            
        } else if( firstVisibleItem < mLastFirstVisibleItem ) {
            scrollChangeListener.onScrollDown();
        }
        mLastFirstVisibleItem = firstVisibleItem;
    }

    public ScrollChangeListener getScrollChangeListener() {
        return scrollChangeListener;
    }

    public void setScrollChangeListener(ScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }


    public interface ScrollChangeListener {

        public void onScrollUp();
        public void onScrollDown();
        
    }
    
}
