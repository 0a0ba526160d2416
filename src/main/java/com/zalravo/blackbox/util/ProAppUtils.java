package com.zalravo.blackbox.util;

import android.content.Context;

/**
 * The companion pro app (com.zalravo.autoboy) as the recorder service sees it; the lookups are
 * AdUtils'.
 */
public class ProAppUtils {

    public static boolean isProAppInstalled(Context context) {
        return AdUtils.getAutoboyVersionCode(context) > 0;
    }

    /**
     * 0 when the pro app is not installed.
     */
    public static int getProAppVersionCode(Context context) {
        return AdUtils.getAutoboyVersionCode(context);
    }
}
