/*
 * Keeps every instance of this provider drawn by WidgetView, passing 0 as its last argument.
 * Standard update and resize callbacks, AUTO_UPDATE broadcasts and time, date or timezone changes
 * all lead into updateAppWidget. That method builds RemoteViews on a background thread and then
 * schedules the daily refresh work. Broadcasts with the widget task action instead hand their
 * extras to HeadlessJsTaskLocal.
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

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Builds and pushes views off the caller's thread. Each id gets its own WidgetView, and the
     * refresh work is scheduled after the loop even when appWidgetIds is empty.
     */
    public static void updateAppWidget(
            final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        new Thread() {
            @Override
            public void run() {
                for (int appWidgetId : appWidgetIds) {
                    // Construct the RemoteViews object
                    WidgetView widget = new WidgetView(context, appWidgetManager, appWidgetId, 0);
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
        // The base class first dispatches the standard widget broadcasts to onUpdate and the other
        // callbacks; the custom actions are checked afterwards.
        super.onReceive(context, intent);
        try {
            String action = intent.getAction();
            Log.d("DaysWidget", "on " + action);
            if ("AUTO_UPDATE".equals(action)
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                    || Intent.ACTION_DATE_CHANGED.equals(action)
                    || Intent.ACTION_TIME_CHANGED.equals(action)) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName appWidgetName = new ComponentName(context, WidgetProvider.class);
                // Refreshes all instances of this provider, not just ids named in the intent.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(appWidgetName);
                this.onUpdate(context, appWidgetManager, appWidgetIds);
            }

            if ("com.dorsafen.days.widget.task".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                // A task broadcast without extras is ignored.
                if (bundle == null) {
                    return;
                }

                HeadlessJsTaskLocal task = new HeadlessJsTaskLocal(context);
                task.startTask(bundle);
            }
        } catch (Exception e) {
            // Errors are logged instead of escaping the receiver.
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
        // A resize or options change redraws only that one instance.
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
