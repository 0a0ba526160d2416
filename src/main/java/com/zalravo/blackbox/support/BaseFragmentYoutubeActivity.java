/*
 * Activity base that adds an abstract getSelectedItem to BaseFragmentActivity for subclasses to
 * supply.
 */
package com.zalravo.blackbox.support;

public abstract class BaseFragmentYoutubeActivity extends BaseFragmentActivity {

    public abstract int getSelectedItem();
}
