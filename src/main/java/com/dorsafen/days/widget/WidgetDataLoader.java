/*
 * Caches the widget data parsed from the JSON stored under "widget" in the shared preferences
 * file, and reads and writes per-widget settings under "widget-" plus the widget id. loadData
 * fills the cache only once, and clear() must be called before it reads storage again.
 */
package com.dorsafen.days.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dorsafen.days.widget.data.WidgetConfiguration;
import com.dorsafen.days.widget.data.WidgetData;

public class WidgetDataLoader {
    private WidgetData mWidgetData;

    public boolean isLoaded() {
        return mWidgetData != null;
    }

    public void clear() {
        mWidgetData = null;
    }

    public void loadData(Context context) {
        if (isLoaded()) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(WidgetHelper.PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            String rawText = preferences.getString("widget", null);
            try {
                // A missing entry gives a null string, so Gson returns null and the call below
                // throws; the exception is swallowed and the loader stays unloaded. If
                // updateTargetTimes throws instead, the parsed object stays cached.
                mWidgetData = new Gson().fromJson(rawText, WidgetData.class);
                mWidgetData.updateTargetTimes();
            } catch (Exception ignored) {
            }
        }
    }

    public WidgetData getWidgetData() {
        return mWidgetData;
    }

    public static WidgetConfiguration getWidgetConfiguration(Context context, int widgetId) {
        SharedPreferences preferences = context.getSharedPreferences(WidgetHelper.PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            String configurationText = preferences.getString("widget-" + widgetId, null);
            try {
                // Returns null when the entry is missing or malformed.
                return new Gson().fromJson(configurationText, WidgetConfiguration.class);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public static boolean saveWidgetConfiguration(Context context, int widgetId, WidgetConfiguration configuration) {
        SharedPreferences.Editor editor = context.getSharedPreferences(WidgetHelper.PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("widget-" + widgetId, new Gson().toJson(configuration));
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }
}
