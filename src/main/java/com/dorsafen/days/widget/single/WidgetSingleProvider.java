/*
 * Draws the single-day widget. Every requested widget id gets a WidgetSingleView built on a
 * background thread, and its views are pushed to AppWidgetManager. Redraws are triggered by
 * onUpdate, by option changes for one widget and by a set of time, date, timezone, configuration
 * and custom broadcasts handled in onReceive. The custom task broadcast also redraws every
 * instance and then starts a HeadlessJsTaskLocal with the intent's extras.
 */
package com.dorsafen.days.widget.single;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorsafen.days.widget.WidgetHelper;
import com.dorsafen.days.widget.bridge.HeadlessJsTaskLocal;

import java.util.Arrays;

public class WidgetSingleProvider extends AppWidgetProvider {
    public static void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Views are built off the receiver's thread. Ids are handled one after another, and the
        // daily refresh work is scheduled once after the loop, even when the array is empty.
        Thread thread = new Thread() {
            @Override
            public void run() {
                for (int appWidgetId : appWidgetIds) {
                    WidgetSingleView view = new WidgetSingleView(context, appWidgetManager, appWidgetId, 1);
                    appWidgetManager.updateAppWidget(appWidgetId, view.getViews());
                }
                WidgetHelper.startDailyRefreshWork(context, "widget");
            }
        };
        thread.start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        try {
            String action = intent.getAction();
            Log.d("DaysWidget", "on " + action);
            // Each of these actions redraws every placed instance of this provider. The task
            // action also reaches the block below.
            if ("AUTO_UPDATE".equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_CONFIGURATION_CHANGED.equals(action) || "com.dorsafen.days.widget.task".equals(intent.getAction())) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName componentName = new ComponentName(context, WidgetSingleProvider.class);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
                onUpdate(context, appWidgetManager, appWidgetIds);
            }

            if ("com.dorsafen.days.widget.task".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                // A task broadcast without extras has still redrawn the widgets above, but it
                // starts no task.
                if (extras == null) return;
                HeadlessJsTaskLocal task = new HeadlessJsTaskLocal(context);
                task.startTask(extras);
            }
        } catch (Exception e) {
            // Exceptions raised on this thread are logged and not rethrown. The background drawing
            // thread is not covered by this catch.
            Log.e("DaysWidget", "onReceive error", e);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("DaysWidget", "onUpdate " + Arrays.toString(appWidgetIds));

        updateAppWidget(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // An option change, such as a resize, redraws only the one widget it concerns.
        updateAppWidget(context, appWidgetManager, new int[] { appWidgetId });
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
