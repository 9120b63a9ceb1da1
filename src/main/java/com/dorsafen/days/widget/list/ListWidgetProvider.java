/*
 * Receives broadcasts for the list home-screen widget and turns each one into a redraw. onReceive
 * first lets the platform dispatch the standard widget actions. It then handles the custom
 * label-switch and refresh actions, plus system date, time and time-zone changes, by collecting
 * every instance id of this provider and calling onUpdate. onUpdate and option changes both go
 * through updateAppWidget, which builds a ListWidgetView for each id on a background thread and
 * pushes its RemoteViews. A label switch saves the chosen label into that instance's configuration
 * before the redraw, so the rebuilt views read it back.
 */
package com.dorsafen.days.widget.list;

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

public class ListWidgetProvider extends AppWidgetProvider {

    public ListWidgetProvider() {
        super();
    }

    /**
     * Work runs on a new thread, so the caller, often the broadcast thread, returns before loading
     * and rendering finish. Each call starts its own thread, so overlapping calls can render at
     * the same time.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        new Thread() {
            @Override
            public void run() {
                for (int appWidgetId : appWidgetIds) {
                    ListWidgetView widgetView = new ListWidgetView(context, appWidgetManager, appWidgetId);
                    appWidgetManager.updateAppWidget(appWidgetId, widgetView.getViews());
                }
                // Tells the collection view to re-query its rows only after every header has been
                // set, then starts the daily refresh work once per pass.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list);
                WidgetHelper.startDailyRefreshWork(context, "widget");
            }
        }.start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget actions to onUpdate, onEnabled and the
        // other callbacks, and the checks below only add custom handling.
        super.onReceive(context, intent);
        try {
            String action = intent.getAction();
            Log.d("DaysWidget", "on " + action);
            // Any of these five actions refreshes every instance of this provider, not only the
            // instance that sent it.
            if (ListWidgetProvider.AUTO_UPDATE.equals(action) ||
                    ListWidgetProvider.SWITCH_LABEL.equals(action) ||
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                    Intent.ACTION_DATE_CHANGED.equals(action) ||
                    Intent.ACTION_TIME_CHANGED.equals(action)) {

                /* custom handle label switch */
                if (ListWidgetProvider.SWITCH_LABEL.equals(action)) {
                    // Label-switch intents come from the arrow buttons built in ListWidgetView,
                    // which set type, id and label but no recordKey. If the intent has no extras,
                    // the lookup below throws and the catch logs it.
                    Bundle extras = intent.getExtras();
                    String type = extras.getString("type");
                    if ("configuration".equals(type)) {
                        int id = extras.getInt("id", 0);
                        /* the record key is only overwritten when one is passed */
                        String recordKey = extras.getString("recordKey", null);
                        String label = extras.getString("label", null);
                        // A missing configuration is started fresh, so the first switch on a new
                        // instance still persists the label. A missing id falls back to 0.
                        WidgetConfiguration configuration = WidgetDataLoader.getWidgetConfiguration(context, id);
                        if (configuration == null) {
                            configuration = new WidgetConfiguration();
                        }
                        if (recordKey != null) {
                            configuration.setRecordKey(recordKey);
                        }
                        if (label != null) {
                            configuration.setLabel(label);
                        }
                        WidgetDataLoader.saveWidgetConfiguration(context, id, configuration);
                    }
                }

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisAppWidgetComponentName = new ComponentName(context.getPackageName(),
                        ListWidgetProvider.class.getName());
                // The ids come from the manager rather than from the intent, so every placed
                // instance is redrawn.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);

                onUpdate(context, appWidgetManager, appWidgetIds);
            }
            // Refresh taps on the widget tail carry this action with type refresh. The whole
            // extras bundle is handed to the headless JS task, and an intent without extras is
            // ignored.
            if (ListWidgetProvider.ACTION_TASK.equals(intent.getAction())) {
                Bundle arguments = intent.getExtras();
                if (arguments == null) {
                    return;
                }
                HeadlessJsTaskLocal local = new HeadlessJsTaskLocal(context);
                local.startTask(arguments);
            }
        } catch (Exception e) {
            // A failing intent is logged instead of crashing the receiver.
            Log.e("DaysWidget", "onReceive error", e);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("DaysWidget", "onUpdate " + Arrays.toString(appWidgetIds));
        ListWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize or other option change redraws only the affected instance.
        ListWidgetProvider.updateAppWidget(context, appWidgetManager, new int[]{appWidgetId});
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

    /**
     * Action of the arrow-button broadcasts. It is package-private so ListWidgetView can build
     * them.
     */
    static final String SWITCH_LABEL = "SWITCH_LABEL";

    private static final String AUTO_UPDATE = "AUTO_UPDATE";

    /**
     * Action of the refresh-tap broadcast, which onReceive routes to the headless JS task.
     */
    static final String ACTION_TASK = "com.dorsafen.days.widget.task";

}
