/*
 * Tab fragment base that hides the support action bar when content scrolls up and shows it when
 * content scrolls down; by default it reports keys as not handled.
 */
package com.zalravo.blackbox.support;

import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.zalravo.blackbox.common.core.TabControlScrollListener;

public class TabBaseFragment extends BaseFragment {

    public boolean onKeyDown(View v, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Requires a host AppCompatActivity with a support action bar. The isShowing checks skip the
     * hide or show call when the bar is already in that state.
     */
    public TabControlScrollListener.ScrollChangeListener scrollChangeListener = new TabControlScrollListener.ScrollChangeListener() {

        @Override
        public void onScrollUp() {
            // toolbar
            if(((AppCompatActivity) getActivity()).getSupportActionBar().isShowing())
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }

        @Override
        public void onScrollDown() {
            if(!((AppCompatActivity) getActivity()).getSupportActionBar().isShowing())
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
    };
}
