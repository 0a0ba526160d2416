package com.zalravo.blackbox.util2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in the Play Store app, or on the Play web site when no store app is
 * installed.
 */
public class GooglePlayHelper {

    /**
     * A view intent for the store page of packageName; newTask adds FLAG_ACTIVITY_NEW_TASK for
     * senders that are not activities.
     */
    public static Intent createMarketIntent(Context context, String packageName, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void openMarketPage(Context context, String packageName) {
        try {
            context.startActivity(createMarketIntent(context, packageName, true));
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(web);
        }
    }
}
