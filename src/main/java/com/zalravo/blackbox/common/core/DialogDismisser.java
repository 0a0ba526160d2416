/*
 * Closes Android dialogs without letting a failure escape: each dialog is checked for being on
 * screen before dismiss is called, and the two-argument form runs the single-dialog path once per
 * dialog, alert first.
 */
package com.zalravo.blackbox.common.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.zalravo.blackbox.util.Logger;

public class DialogDismisser {

    private static final Logger logger = new Logger(DialogDismisser.class);

    /**
     * Null input and DialogInterface implementations that are not Dialog subclasses are left
     * untouched. Any exception raised while checking or dismissing is logged with a fixed message
     * and dropped, so callers never see it.
     */
    public static void dismiss(DialogInterface dialog) {
        if (dialog == null) {
            return;
        }

        try {
            if (dialog instanceof AlertDialog) {
                if (((AlertDialog) dialog).isShowing()) {
                    ((AlertDialog) dialog).dismiss();
                }
                return;
            }
            if (dialog instanceof ProgressDialog) {
                if (((ProgressDialog) dialog).isShowing()) {
                    ((ProgressDialog) dialog).dismiss();
                }
                return;
            }
            if (dialog instanceof Dialog) {
                if (((Dialog) dialog).isShowing()) {
                    ((Dialog) dialog).dismiss();
                }
                return;
            }
        } catch (Exception e) {
            logger.error("dissmiss error");
        }
    }

    public static void dismiss(DialogInterface alertDialog, DialogInterface progressDialog) {
        dismiss(alertDialog);

        dismiss(progressDialog);
    }

}
