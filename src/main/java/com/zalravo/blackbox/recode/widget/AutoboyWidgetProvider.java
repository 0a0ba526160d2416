/*
 * Forwards widget lifecycle events and other broadcasts to AutoboyWidgetService, which redraws the
 * widgets. onEnabled and onUpdate send a new intent with no extras, while onReceive passes on the
 * intent it received.
 */
package com.zalravo.blackbox.recode.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.zalravo.blackbox.receiver.job.JobSchedulerHelper;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;

public class AutoboyWidgetProvider extends AppWidgetProvider {

    private Logger logger = new Logger(AutoboyWidgetProvider.class);

    public AutoboyWidgetProvider() {

    }

    @Override public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override public void onEnabled(Context context) {
        super.onEnabled(context);

        Intent intent = new Intent(context, AutoboyWidgetService.class);
        startWidgetWork(context, intent);
    }

    /**
     * Before Oreo the intent is started as a service, so its extras reach the service. Otherwise a
     * widget-update job is scheduled with an empty PersistableBundle, and the intent is not used.
     */
    private void startWidgetWork(Context context, Intent intent) {
        if(AppUtils.isPreOreo()) {
            AppUtils.startServiceCompat(context, intent);
        } else {
            JobSchedulerHelper.scheduleWidgetUpdate(context, new PersistableBundle());
        }
    }

    @Override public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Every action except ACTION_USER_PRESENT is forwarded. This includes widget actions that
        // super.onReceive has already dispatched to onEnabled or onUpdate.
        if(intent != null && intent.getAction() != null &&
                !Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {

            // Retargets the same intent, keeping its action and extras.
            intent.setClass(context, AutoboyWidgetService.class);
            startWidgetWork(context, intent);
        }
    }

    @Override public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        Intent intent = new Intent(context, AutoboyWidgetService.class);
        startWidgetWork(context, intent);
    }
}
