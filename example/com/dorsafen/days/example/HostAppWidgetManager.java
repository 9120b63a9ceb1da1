package com.dorsafen.days.example;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host part of the played home screen: a launcher applies the RemoteViews a widget hands to
 * AppWidgetManager on its own main thread, not on the caller's (a list's remote adapter needs a
 * Looper), so the update is posted to the main looper.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {
    private final Map<Integer, Integer> mDraws = new ConcurrentHashMap<>();

    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Null views leave nothing to apply, and views from threads an earlier test left
            // running have no launcher left to show them.
            Application application = RuntimeEnvironment.getApplication();
            if (views != null && application != null && Shadow.extract(AppWidgetManager.getInstance(application)) == this) {
                super.updateAppWidget(appWidgetId, views);
                mDraws.merge(appWidgetId, 1, Integer::sum);
            }
        });
    }

    /** How many times the widget has been drawn since it was placed. */
    public int draws(int appWidgetId) {
        return mDraws.getOrDefault(appWidgetId, 0);
    }
}
