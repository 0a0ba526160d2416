/*
 * A banner strip that hands ad pause and resume requests to its ad controller when one is set, and
 * whose visibility follows the pro-user flag and the controller's hidden state. setWindowMode
 * shows the strip for mode 1 and hides it for any other mode.
 */
package com.zalravo.blackbox.recode.service;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.zalravo.blackbox.GlobalApplication;
import com.zalravo.blackbox.adv.BannerAd;

public class AdBannerView extends LinearLayout {

    private Context appContext;
    private com.zalravo.blackbox.adv.BannerAd adController;

    private boolean isAdRemoved() {
        return ((GlobalApplication) appContext).isProUser();
    }

    public void resumeAds() {
        if (adController != null) {
            adController.hide();
        }
    }

    public void pauseAds() {
        if (adController != null) {
            adController.pause();
        }
    }

    public void refreshAds() {
        // Ads resume only while the strip is visible, so after setWindowMode has hidden it this
        // call does nothing.
        if (adController != null && getVisibility() == View.VISIBLE) {
            adController.resume();
        }
    }

    public int getViewHeight() {
        // Both specs are UNSPECIFIED, so the result is the height the content asks for, not the
        // height it was laid out with.
        final int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        final int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(width, height);
        return getMeasuredHeight();
    }

    public void setVisible(int visiblity) {
        // The requested visibility is replaced by GONE for pro users or when the controller
        // reports itself hidden.
        if (isAdRemoved() || (adController != null && adController.isHidden())) {
            setVisibility(GONE);
        } else {
            setVisibility(visiblity);
        }
    }

    public void setWindowMode(int mode) {
        if (mode == 1) {
            setVisibility(VISIBLE);
            refreshAds();
        } else {
            pauseAds();
            setVisibility(GONE);
        }
    }

    protected AdBannerView() {
        super(null);
    }
}
