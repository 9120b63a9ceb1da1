/*
 * Keeps every home-screen widget bound to this provider redrawn, and forwards widget task
 * broadcasts to a headless JS task runner. A custom "AUTO_UPDATE" action or a system time, date or
 * timezone change collects this provider's widget ids and goes through onUpdate into
 * updateAppWidget. That method draws every id on a new background thread with WidgetView at size
 * 2, pushes the result, then schedules the daily refresh work.
 */
package com.dorsafen.days.widget.simple;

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

public class WidgetProvider3 extends AppWidgetProvider {
  /**
   * Each call starts its own thread, so overlapping calls can run at once; an empty id array still
   * schedules the refresh work.
   */
  public static void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager,
      final int[] appWidgetIds) {
    new Thread() {
      public void run() {
        for (int appWidgetId : appWidgetIds) {
          WidgetView widget = new WidgetView(context, appWidgetManager, appWidgetId, 2);
          appWidgetManager.updateAppWidget(appWidgetId, widget.getViews());
        }
        WidgetHelper.startDailyRefreshWork(context, "widget");
      }
    }.start();
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The superclass dispatches the standard widget broadcasts, such as APPWIDGET_UPDATE to
    // onUpdate, before the custom actions below are checked.
    super.onReceive(context, intent);
    try {
      String actionName = intent.getAction();
      Log.d("DaysWidget", "on " + actionName);
      if ("AUTO_UPDATE".equals(actionName) || Intent.ACTION_TIMEZONE_CHANGED.equals(actionName)
          || Intent.ACTION_DATE_CHANGED.equals(actionName)
          || Intent.ACTION_TIME_CHANGED.equals(actionName)) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Only ids bound to this provider class are collected.
        final ComponentName cn = new ComponentName(context, WidgetProvider3.class);
        int[] appIds = appWidgetManager.getAppWidgetIds(cn);
        onUpdate(context, appWidgetManager, appIds);
      }
      if ("com.dorsafen.days.widget.task".equals(intent.getAction())) {
        Bundle bundle = intent.getExtras();
        // The task helper needs the extras bundle, so a task broadcast without one is dropped.
        if (bundle == null) {
          return;
        }
        HeadlessJsTaskLocal helper = new HeadlessJsTaskLocal(context);
        helper.startTask(bundle);
      }
    } catch (Exception e) {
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
    // A resize or other options change redraws only that widget, still with size index 2.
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
