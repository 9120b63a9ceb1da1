/*
 * Refreshes every placed list widget of this provider when it receives any of its listed
 * broadcasts. These are the auto update, label switch and task actions plus the time, date,
 * time-zone and configuration changes. A label switch of type "configuration" first writes the
 * given record key and label into that widget's stored configuration. updateAppWidget is the
 * shared refresh path, also called by the configuration activity. It builds each widget's views
 * through NewListWidgetView on a new thread, pushes them, and notifies the list so each
 * ListProvider reruns onDataSetChanged. The task action also starts a headless JS task with the
 * intent's extras.
 */
package com.dorsafen.days.widget.newlist;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorsafen.days.R;
import com.dorsafen.days.widget.WidgetDataLoader;
import com.dorsafen.days.widget.WidgetHelper;
import com.dorsafen.days.widget.bridge.HeadlessJsTaskLocal;
import com.dorsafen.days.widget.data.WidgetConfiguration;

import java.util.Arrays;

public class NewListWidgetProvider extends AppWidgetProvider {
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                       final int[] appWidgetIds) {
        // A new thread keeps view building and loading off the caller's thread, whether that is a
        // broadcast or the configuration activity.
        new Thread() {
            @Override
            public void run() {
                for (int appWidgetId : appWidgetIds) {
                    NewListWidgetView widget = new NewListWidgetView(
                            context, appWidgetManager, appWidgetId
                    );
                    appWidgetManager.updateAppWidget(appWidgetId, widget.getViews());
                }
                // Sent after all views are pushed; this makes each widget's list factory reload
                // its rows.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list);
                // Daily refresh work is scheduled again on every refresh.
                WidgetHelper.startDailyRefreshWork(context, "widget");
            }
        }.start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling the base class first keeps the standard update, options, enabled and disabled
        // callbacks dispatched.
        super.onReceive(context, intent);
        try {
            String action = intent.getAction();
            Log.d("DaysWidget", "on " + action);
            if (
                    "AUTO_UPDATE".equals(action) ||
                            "SWITCH_LABEL".equals(action) ||
                            Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                            Intent.ACTION_DATE_CHANGED.equals(action) ||
                            Intent.ACTION_TIME_CHANGED.equals(action) ||
                            Intent.ACTION_CONFIGURATION_CHANGED.equals(action) ||
                            "com.dorsafen.days.widget.task".equals(intent.getAction())
            ) {
                // Only non-null record key and label overwrite stored values, so other
                // configuration fields survive. The id defaults to 0 when absent.
                if ("SWITCH_LABEL".equals(action)) {
                    Bundle extras = intent.getExtras();
                    if ("configuration".equals(extras.getString("type"))) {
                        int id = extras.getInt("id", 0);
                        String recordKey = extras.getString("recordKey", null);
                        String label = extras.getString("label", null);

                        WidgetConfiguration configuration = WidgetDataLoader.getWidgetConfiguration(context,
                                id
                        );
                        if (configuration == null) configuration = new WidgetConfiguration();
                        if (recordKey != null) configuration.setRecordKey(recordKey);
                        if (label != null) configuration.setLabel(label);
                        WidgetDataLoader.saveWidgetConfiguration(context, id, configuration);
                    }
                }
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisAppWidget = new ComponentName(context, NewListWidgetProvider.class);
                // All instances of this provider are refreshed, not only the widget whose
                // configuration changed.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
                onUpdate(context, appWidgetManager, appWidgetIds);
            }

            // The task action also passed the check above, so widgets are refreshed before the
            // task starts. Without extras only that refresh happens.
            if ("com.dorsafen.days.widget.task".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras == null) return;
                HeadlessJsTaskLocal headlessJsTaskLocal = new HeadlessJsTaskLocal(context);
                headlessJsTaskLocal.startTask(extras);
            }
        } catch (Exception err) {
            Log.e("DaysWidget", "onReceive error", err);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("DaysWidget", "onUpdate " + Arrays.toString(appWidgetIds));
        updateAppWidget(context, appWidgetManager, appWidgetIds);
    }

    /**
     * A resize or other options change redraws only the affected widget.
     */
    @Override
    public void onAppWidgetOptionsChanged(
            Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions
    ) {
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
