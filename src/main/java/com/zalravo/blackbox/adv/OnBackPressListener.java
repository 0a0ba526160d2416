/*
 * Callbacks the native ad view fires: onAdShow after binding, onFinish on destroy.
 */
package com.zalravo.blackbox.adv;

public interface OnBackPressListener
{
    void onReviewClick();
    void onFinish();
    void onAdShow();
}
