/*
 * Shared helpers for the home-screen widgets: calendar-day arithmetic, view tinting,
 * text-to-bitmap drawing, color blending, redrawing every placed widget, and WorkManager
 * scheduling of WidgetJsTaskWorker. The day helpers use Calendar.getInstance(), so their results
 * follow the device's default time zone. Both scheduling methods first call
 * checkAndStartPendingWork for the same prefix, which keeps one far-future item queued, and then
 * enqueue their own request. Work names are built from the caller's prefix, so scheduling and
 * cancelling must use the same prefix.
 */
package com.dorsafen.days.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;
import com.google.common.util.concurrent.ListenableFuture;
import com.dorsafen.days.widget.bridge.WidgetJsTaskWorker;
import com.dorsafen.days.widget.list.ListWidgetProvider;
import com.dorsafen.days.widget.newlist.NewListWidgetProvider;
import com.dorsafen.days.widget.simple.WidgetProvider;
import com.dorsafen.days.widget.simple.WidgetProvider2;
import com.dorsafen.days.widget.simple.WidgetProvider3;
import com.dorsafen.days.widget.single.WidgetSingleProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WidgetHelper {
    public static final String LOG_TAG = "DaysWidget";

    public static final String ACTION_AUTO_UPDATE = "AUTO_UPDATE";
    public static final String ACTION_SWITCH_LABEL = "SWITCH_LABEL";
    public static final String ACTION_TASK = "com.dorsafen.days.widget.task";
    /**
     * The same preferences file is read and written by WidgetDataLoader.
     */
    public static final String PREFERENCES_NAME = "group.com.dorsafen.Days";
    /**
     * This is the nominal day length. dayDelta rounds against it because days around a clock
     * change last 23 or 25 hours.
     */
    public static final long DAY_MILLISECOND = 86400000L;

    public static final String[] DAY_OF_WEEK = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    public static final String[] DAY_OF_WEEK_CN = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static boolean isSameDay(Date first, Date second) {
        final Calendar firstCalendar = Calendar.getInstance();
        final Calendar secondCalendar = Calendar.getInstance();
        firstCalendar.setTime(first);
        secondCalendar.setTime(second);
        // Both the day of year and the year must match, because the day of year alone would treat
        // the same date in different years as equal.
        return firstCalendar.get(Calendar.DAY_OF_YEAR) == secondCalendar.get(Calendar.DAY_OF_YEAR) &&
            firstCalendar.get(Calendar.YEAR) == secondCalendar.get(Calendar.YEAR);
    }

    /**
     * Takes the date from day and only the hours and minutes from time; the seconds and
     * milliseconds of day are kept.
     */
    public static Date setDayTime(Date day, Date time) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        calendar.set(Calendar.HOUR_OF_DAY, time.getHours());
        calendar.set(Calendar.MINUTE, time.getMinutes());
        return calendar.getTime();
    }

    public static Date toDayBegin(Date day) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date toNextDay(Date day) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * The result is positive when first falls on a later calendar day than second. It compares the
     * two midnights and rounds the difference: across a 25-hour day the gap is 90,000,000 ms, and
     * 90000000 / 86400000 ≈ 1.04 rounds to 1.
     */
    public static long dayDelta(Date first, Date second) {
        Date b = toDayBegin(first);
        Date e = toDayBegin(second);
        return Math.round((b.getTime() - e.getTime()) * 1.0 / DAY_MILLISECOND);
    }

    public static String getDayOfWeekName(Date date) {
        if (date == null) {
            return "";
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives
        // indexes 0 to 6 into the tables above.
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (index < 0) {
            index = 0;
        }
        return DAY_OF_WEEK[index];
    }

    public static String getDayOfWeekCnName(Date date) {
        if (date == null) {
            return "";
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (index < 0) {
            index = 0;
        }
        return DAY_OF_WEEK_CN[index];
    }

    public static void tintColor(RemoteViews views, int viewId, int color) {
        // The filter color is forced opaque and the color's alpha goes to the image alpha instead,
        // so 0x80FF0000 draws the image red at alpha 128.
        views.setInt(viewId, "setColorFilter", Color.argb(0xFF, Color.red(color), Color.green(color), Color.blue(color)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            views.setInt(viewId, "setImageAlpha", Color.alpha(color));
        } else {
            views.setInt(viewId, "setAlpha", Color.alpha(color));
        }
    }

    /**
     * Uses the same opaque-filter and alpha split as the RemoteViews overload, applied directly to
     * a live ImageView.
     */
    public static void tintColor(ImageView view, int color) {
        view.setColorFilter(Color.argb(0xFF, Color.red(color), Color.green(color), Color.blue(color)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setImageAlpha(Color.alpha(color));
        } else {
            view.setAlpha(Color.alpha(color));
        }
    }

    public static Bitmap textBitMap(Context context, String text, String fontName, float fontSize, int color, int margin) {
        // fontSize is in dp and is converted to pixels, so 12 dp at a density of 2 gives 24 px.
        int size = Math.round(convertDipToPix(context, fontSize));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        if (fontName != null) {
            Typeface font = Typeface.createFromAsset(context.getAssets(), fontName);
            paint.setTypeface(font);
        } else {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(size);
        // The width covers the measured text plus the margin on both sides. The height is size /
        // 0.75, so 24 px text gets a 32 px bitmap, and with the baseline at y = size the extra
        // third lies below the baseline.
        int textWidth = (int)(paint.measureText(text) + margin * 2);
        int textHeight = (int)(size / 0.75);
        Bitmap bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, margin, size, paint);
        return bitmap;
    }

    public static float convertDipToPix(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static int loadResource(Context context, String name) {
        return ResourceDrawableIdHelper.getInstance().getResourceDrawableId(context, name);
    }

    /**
     * Composites c1 over c2 with non-premultiplied channels. The result alpha is a1 + a2(1 - a1);
     * when both alphas are 0 that alpha is 0 and would be a divisor, so transparent black is
     * returned instead. Example: red at alpha 128 over opaque blue gives a1 ≈ 0.502, a = 1, red
     * 128, blue 127 and alpha 255.
     */
    public static int blendColors(int c1, int c2) {
        float a1 = (Color.alpha(c1) / 255F), a2 = (Color.alpha(c2) / 255F);
        float a = a1 + a2 * (1 - a1);
        if (a == 0.0F) {
            return Color.argb(0, 0, 0, 0);
        }
        int red = Math.round((Color.red(c1) * a1 + Color.red(c2) * a2 * (1 - a1)) / a);
        int green = Math.round((Color.green(c1) * a1 + Color.green(c2) * a2 * (1 - a1)) / a);
        int blue = Math.round((Color.blue(c1) * a1 + Color.blue(c2) * a2 * (1 - a1)) / a);
        return Color.argb(Math.round(a * 255), red, green, blue);
    }

    /**
     * update views
     */
    public static void reloadAllTimelines(Context context) {
        try {
            // Each provider class is queried for its placed widget ids, and its updateAppWidget
            // runs only when some exist. One try covers all six providers, so an exception from
            // one is logged and the providers after it are not updated in this call.
            final AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] singleIds = manager.getAppWidgetIds(new ComponentName(context, WidgetSingleProvider.class));
            if (singleIds.length != 0) {
                WidgetSingleProvider.updateAppWidget(context, manager, singleIds);
            }
            int[] newListIds = manager.getAppWidgetIds(new ComponentName(context, NewListWidgetProvider.class));
            if (newListIds.length != 0) {
                NewListWidgetProvider.updateAppWidget(context, manager, newListIds);
            }
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
            if (ids.length != 0) {
                WidgetProvider.updateAppWidget(context, manager, ids);
            }
            int[] ids2 = manager.getAppWidgetIds(new ComponentName(context, WidgetProvider2.class));
            if (ids2.length != 0) {
                WidgetProvider2.updateAppWidget(context, manager, ids2);
            }
            int[] ids3 = manager.getAppWidgetIds(new ComponentName(context, WidgetProvider3.class));
            if (ids3.length != 0) {
                WidgetProvider3.updateAppWidget(context, manager, ids3);
            }
            int[] listIds = manager.getAppWidgetIds(new ComponentName(context, ListWidgetProvider.class));
            if (listIds.length != 0) {
                ListWidgetProvider.updateAppWidget(context, manager, listIds);
            }
        } catch (Exception e) {
            Log.e(WidgetHelper.LOG_TAG, "reloadAllTimelines error", e);
        }
    }

    public static void startWork(Context context, String prefix, Bundle bundle) {
        Data.Builder dataBuilder = new Data.Builder();
        // Only String, Integer, Long and Boolean values are copied into the work input, and any
        // other bundle value is dropped without notice.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                dataBuilder.putString(key, (String)value);
            } else if (value instanceof Integer) {
                dataBuilder.putInt(key, (Integer)value);
            } else if (value instanceof Long) {
                dataBuilder.putLong(key, (Long)value);
            } else if (value instanceof Boolean) {
                dataBuilder.putBoolean(key, (Boolean)value);
            }
        }
        checkAndStartPendingWork(context, prefix);
        WorkRequest workRequest = new OneTimeWorkRequest.Builder(WidgetJsTaskWorker.class)
            .setInputData(dataBuilder.build())
            .build();
        // This is a plain enqueue rather than unique work, so every call adds another run of
        // WidgetJsTaskWorker.
        WorkManager
            .getInstance(context)
            .enqueue(workRequest);
    }

    public static void startDailyRefreshWork(Context context, String prefix) {
        try {
            final String name = prefix + "_daily_work";
            final Data data = new Data.Builder()
                .putString("type", "refresh")
                .build();
            final Date now = new Date();
            // The delay runs until the next local midnight plus one second, so the run lands just
            // inside the new day; at 23:00 it is 3,600,000 + 1,000 = 3,601,000 ms.
            final long initialDelay = toDayBegin(toNextDay(now)).getTime() - now.getTime() + 1000L;
            checkAndStartPendingWork(context, prefix);
            final OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(WidgetJsTaskWorker.class)
                .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
                .setInputData(data)
                .build();
            // REPLACE cancels any earlier item under this name, so repeated calls keep a single
            // daily refresh timed from the latest call. The request is one-time, so it runs once.
            WorkManager.getInstance(context)
                .enqueueUniqueWork(name, ExistingWorkPolicy.REPLACE, workRequest);
            Log.d(WidgetHelper.LOG_TAG, "startDailyRefreshWork " + name + " " + initialDelay);
        } catch (Exception e) {
            Log.e(WidgetHelper.LOG_TAG, "startDayRefreshWork error", e);
        }
    }

    /**
     * Keeps one work item named prefix + "_pending_work" queued with a 5000-day delay, so in
     * practice it never runs. KEEP leaves an unfinished item untouched.
     */
    public static void checkAndStartPendingWork(Context context, String prefix) {
        try {
            final String name = prefix + "_pending_work";
            ListenableFuture<List<WorkInfo>> pending = WorkManager
                .getInstance(context)
                .getWorkInfosForUniqueWork(name);
            // get() blocks the calling thread until WorkManager answers. A failed or interrupted
            // lookup goes to the catch, and nothing is enqueued.
            final List<WorkInfo> infoList = pending.get();
            // A finished item, such as a cancelled one not yet pruned, counts as none.
            boolean queued = false;
            for (WorkInfo info : infoList) {
                queued |= !info.getState().isFinished();
            }
            if (!queued) {
                final Data data = new Data.Builder()
                    .putString("type", "refresh")
                    .build();
                final OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(WidgetJsTaskWorker.class)
                    .setInitialDelay(5000, TimeUnit.DAYS)
                    .setInputData(data)
                    .build();
                // KEEP also leaves in place an item that another call enqueued between the lookup
                // above and this point.
                WorkManager.getInstance(context)
                    .enqueueUniqueWork(name, ExistingWorkPolicy.KEEP, workRequest);
            }
        } catch (Exception e) {
            Log.e(WidgetHelper.LOG_TAG, "checkAndStartPendingWork error", e);
        }
    }

    public static void cancelPendingWork(Context context, String prefix) {
        try {
            final String name = prefix + "_pending_work";
            // Once cancelled, the item counts as finished, so the next checkAndStartPendingWork
            // call for this prefix, direct or through a scheduling method, queues a new one.
            WorkManager.getInstance(context).cancelUniqueWork(name);
        } catch (Exception e) {
            Log.e(WidgetHelper.LOG_TAG, "cancelPendingWork error", e);
        }
    }
}
