/*
 * Same flow as WidgetProvider, for a second widget kind: instances are drawn by WidgetView with 1
 * as its last argument. Update and options callbacks, AUTO_UPDATE broadcasts and time, date or
 * timezone changes all go through updateAppWidget. That method renders each id on a background
 * thread and then schedules the daily refresh work. Widget task broadcasts pass their extras to
 * HeadlessJsTaskLocal.
 */
package com.dorsafen.days.widget.simple;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.dorsafen.days.widget.WidgetHelper;
import com.dorsafen.days.widget.bridge.HeadlessJsTaskLocal;

import java.util.Arrays;

public class WidgetProvider2 extends AppWidgetProvider {

    /**
     * Runs off the caller's thread. Each id gets its own WidgetView with argument 1, and the
     * refresh work is scheduled even when the id array is empty.
     */
    public static void updateAppWidget(
            final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        new Thread() {
            @Override
            public void run() {
                for (int appWidgetId : appWidgetIds) {
                    // Construct the RemoteViews object
                    WidgetView widget = new WidgetView(context, appWidgetManager, appWidgetId, 1);
                    RemoteViews views = widget.getViews();
                    // Instruct the widget manager to update the widget
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
                // 启动定时更新worker
                WidgetHelper.startDailyRefreshWork(context, "widget");
            }
        }.start();

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Standard widget broadcasts reach onUpdate and the other callbacks through the base class
        // before the custom actions below are checked.
        super.onReceive(context, intent);
        try {
            String action = intent.getAction();
            Log.d("DaysWidget", "on " + action);
            if ("AUTO_UPDATE".equals(action)
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                    || Intent.ACTION_DATE_CHANGED.equals(action)
                    || Intent.ACTION_TIME_CHANGED.equals(action)) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName appWidgetName = new ComponentName(context, WidgetProvider2.class);
                // The component name selects only this provider's instances, so the first
                // provider's widgets are left untouched.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(appWidgetName);
                this.onUpdate(context, appWidgetManager, appWidgetIds);
            }

            if ("com.dorsafen.days.widget.task".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                // Task broadcasts without extras are dropped.
                if (bundle == null) {
                    return;
                }

                HeadlessJsTaskLocal task = new HeadlessJsTaskLocal(context);
                task.startTask(bundle);
            }
        } catch (Exception e) {
            // Any exception is logged so it doesn't escape the receiver.
            Log.e("DaysWidget", "onReceive error", e);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        Log.d("DaysWidget", "onUpdate " + Arrays.toString(appWidgetIds));
        updateAppWidget(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Only the resized instance is redrawn.
        updateAppWidget(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d("DaysWidget", "onEnabled");
    }

    @Override
    public void onDisabled(Context context) {
        Log.d("DaysWidget", "onDisabled");
    }

}
