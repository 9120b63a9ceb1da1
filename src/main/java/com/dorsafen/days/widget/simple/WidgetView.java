/*
 * Builds the RemoteViews for one widget instance: a name, a day count, an optional date line and
 * two tap targets. The constructor loads the shared widget data, reads this widget's configuration
 * for its record key and theme, and then chooses renderSolid or renderTransparent. Both renderers
 * replace mViews with a fresh layout and use size 0, 1 or 2 as an index into small per-size
 * tables, so other sizes throw. Tapping the body opens MainActivity, and the refresh area sends a
 * task broadcast carrying the extra type "refresh". getViews returns whatever the last successful
 * render produced.
 */
package com.dorsafen.days.widget.simple;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.dorsafen.days.MainActivity;
import com.dorsafen.days.R;
import com.dorsafen.days.widget.SolarLunar;
import com.dorsafen.days.widget.WidgetDataLoader;
import com.dorsafen.days.widget.WidgetHelper;
import com.dorsafen.days.widget.data.CountDay;
import com.dorsafen.days.widget.data.Style;
import com.dorsafen.days.widget.data.Themes;
import com.dorsafen.days.widget.data.WidgetConfiguration;
import com.dorsafen.days.widget.data.WidgetData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class WidgetView {

  private final Context mContext;
  private final AppWidgetManager mAppWidgetManager;
  private final int mAppWidgetId;
  /**
   * Replaced by the chosen renderer; stays null if loading or building threw.
   */
  private RemoteViews mViews;
  private final WidgetDataLoader mDataLoader;
  private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
  /**
   * Index into the three-entry size tables: 0 picks the mini layout, and 1 and 2 share the full
   * layout.
   */
  private int mSize = 0;

  /**
   * Data must be loaded before buildViews reads it; any exception is only logged, leaving getViews
   * returning null.
   */
  public WidgetView(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int size) {
    this.mContext = context;
    this.mAppWidgetManager = appWidgetManager;
    this.mAppWidgetId = appWidgetId;
    this.mDataLoader = new WidgetDataLoader();
    this.mSize = size;
    try {
      this.mDataLoader.loadData(context);
      this.buildViews();
    } catch (Exception e) {
      Log.e("DaysWidget", "error: " + e.getMessage());
    }
  }

  private void buildViews() {
    float density = mContext.getResources().getDisplayMetrics().density;
    WidgetData data = mDataLoader.getWidgetData();
    // The configuration is stored per widget id, so each instance can show its own record and
    // theme.
    WidgetConfiguration configuration = WidgetDataLoader.getWidgetConfiguration(mContext, mAppWidgetId);
    // With no data or no configuration the count day is null, and the renderers then show "-" as
    // the name and the fixed missing-record label.
    CountDay countDay = data != null ? data.getByRecordKey(configuration == null ? null : configuration.getRecordKey()) : null;
    Map<String, String> theme = (configuration == null || configuration.getThemeKey() == null) ? null : Themes.ThemeMap.get(configuration.getThemeKey());
    // A default Style stands in when no data loaded; the theme, which may be null, is applied on
    // top of either.
    Style style = data != null ? data.getStyle() : new Style();
    style.setTheme(theme);
    // Only a configuration whose theme type equals the transparent type's "key" entry gets the
    // transparent look; everything else, including a null configuration, is rendered solid.
    if (configuration != null && Objects.equals(Themes.TransparentType.get("key"), configuration.getThemeType())) {
      this.renderTransparent(countDay, style, theme, mSize, density);
    } else {
      this.renderSolid(countDay, style, theme, mSize, density);
    }
  }

  void renderSolid(CountDay countDay, Style style, Map<String, String> theme, int size, float density) {
    // Each color has a fallback, for example the banner falls back to the C50 color and the
    // background to white.
    int headerColor = style.getColorSafe("banner", style.getColorSafe("C50"));
    int borderColor = style.getColorSafe("border", style.getColorSafe("C30"));
    int bgColor = style.getColorSafe("background", Color.parseColor("#FFFFFF"));
    int deltaColor = style.getColorSafe("text", style.getColorSafe("C50"));
    if (size == 0) {
      mViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_main_mini);
    } else {
      mViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_main);
    }
    Date now = new Date();
    mViews.setViewVisibility(R.id.background, View.VISIBLE);
    WidgetHelper.tintColor(mViews, R.id.background, bgColor);
    WidgetHelper.tintColor(mViews, R.id.border, borderColor);
    mViews.setImageViewResource(R.id.header_background, R.drawable.widget_header);
    WidgetHelper.tintColor(mViews, R.id.header_background, headerColor);
    mViews.setCharSequence(R.id.name, "setText", countDay != null ? countDay.getName() : "-");
    // The height is the table entry plus 8 dp converted to pixels, e.g. size 1 at density 2 gives
    // (40 + 8) * 2 = 96.
    mViews.setInt(R.id.name, "setHeight", Math.round((new int[]{20, 40, 46}[size] + 8) * density));
    mViews.setTextViewTextSize(R.id.name, TypedValue.COMPLEX_UNIT_SP, new int[]{12, 16, 18}[size]);
    String delta;
    if (countDay != null) {
      // A zero delta shows the fixed today label, a negative one shows its magnitude with no sign
      // (-5 gives "5"), and a positive one gets a plus (3 gives "+3").
      long deltaValue = countDay.getDelta(now);
      if (deltaValue == 0) {
        delta = "今天";
      } else if (deltaValue < 0) {
        delta = "" + Math.abs(deltaValue);
      } else {
        delta = "+" + Math.abs(deltaValue);
      }
    } else {
      delta = "失效";
    }
    // Both numeric arguments are tripled after lookup, e.g. size 0 at density 1.5 passes 16 * 3 =
    // 48 and round(13 * 1.5) * 3 = 20 * 3 = 60.
    Bitmap bitmap = WidgetHelper.textBitMap(mContext, delta, "fonts/CBT2-Medium.ttf", new int[]{16, 50, 50}[size] * 3, deltaColor, Math.round(new int[]{13, 30, 40}[size] * density) * 3);
    mViews.setImageViewBitmap(R.id.delta_image, bitmap);
    Intent intent = new Intent(mContext, MainActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    if (countDay != null) {
      // The record key in the URI lets MainActivity open that count day; without a record the
      // plain app URI is used.
      intent.setData(Uri.parse(String.format("widget://countDay?recordKey=%s", countDay.getRecordKey())));
    } else {
      intent.setData(Uri.parse("widget://app"));
    }
    // From Android 12 a PendingIntent must state its mutability, so FLAG_MUTABLE is passed there
    // and no flags on older versions.
    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
    mViews.setOnClickPendingIntent(R.id.body, pendingIntent);
    // A count day without a target time leaves this null, and it is still passed to the date
    // helpers below.
    Date targetTime = countDay != null && countDay.getTargetTime() != null ? new Date(countDay.getTargetTime()) : null;
    // set tail
    if (size == 0) {
      mViews.setViewVisibility(R.id.tail, View.GONE);
      mViews.setViewVisibility(R.id.refresh_container, View.GONE);
      mViews.setViewVisibility(R.id.mini_refresh_container, View.VISIBLE);
      mViews.setImageViewResource(R.id.mini_refresh,
          R.drawable.widget_refresh);
    } else {
      mViews.setViewVisibility(R.id.tail, View.VISIBLE);
      mViews.setViewVisibility(R.id.refresh_container, View.VISIBLE);
      mViews.setViewVisibility(R.id.mini_refresh_container, View.GONE);
      mViews.setImageViewResource(R.id.refresh,
          R.drawable.widget_refresh);
      String date = SolarLunar.date2name(false, targetTime);
      // Only the largest size adds the weekday after the date.
      if (size == 2) {
        date += "  " + WidgetHelper.getDayOfWeekName(targetTime);
      }
      mViews.setImageViewBitmap(R.id.date_image,
          WidgetHelper.textBitMap(mContext, date,
              "fonts/CBT2-Medium.ttf", 16,
              Color.parseColor("#AAB6C9"), Math.round(30 * density)));
    }
    // refresh button broadcast
    Intent startIntent = new Intent(mContext, WidgetProvider.class);
    startIntent.setAction("com.dorsafen.days.widget.task");
    // The current time in the data URI makes the intent's data differ on each build, and
    // Intent.filterEquals compares data when matching PendingIntents.
    startIntent.setData(Uri.parse(String.format("widget://refresh?time=%d", now.getTime())));
    Bundle bundle = new Bundle();
    bundle.putString("type", "refresh");
    startIntent.putExtras(bundle);
    PendingIntent refreshIntent = PendingIntent.getBroadcast(mContext, 0,
        startIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
    // Both refresh containers get the same intent because only one of them is visible for a given
    // size.
    mViews.setOnClickPendingIntent(R.id.refresh_container, refreshIntent);
    mViews.setOnClickPendingIntent(R.id.mini_refresh_container, refreshIntent);
  }

  void renderTransparent(CountDay countDay, Style style, Map<String, String> theme, int size, float density) {
    int borderColor = style.getColorSafe("border", style.getColorSafe("C50"));
    int deltaColor = style.getColorSafe("C50");
    // A theme may name its own refresh icon as a resource id string; a non-numeric value throws,
    // and the constructor logs it.
    int iconRefresh = theme != null && theme.get("refresh") != null ? Integer.parseInt(theme.get("refresh")) : R.drawable.widget_refresh;
    if (size == 0) {
      mViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_transparent_main_mini);
    } else {
      mViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_transparent_main);
    }
    Date now = new Date();
    // The transparent style hides the filled background and keeps only the tinted border.
    mViews.setViewVisibility(R.id.background, View.GONE);
    WidgetHelper.tintColor(mViews, R.id.border, borderColor);
    // The header becomes a per-size line drawable tinted with the C50 color rather than a filled
    // banner.
    mViews.setImageViewResource(R.id.header_background, new int[]{R.drawable.widget_header_line_mini, R.drawable.widget_header_line_medium, R.drawable.widget_header_line}[size]);
    WidgetHelper.tintColor(mViews, R.id.header_background, deltaColor);
    mViews.setTextColor(R.id.name, deltaColor);
    mViews.setCharSequence(R.id.name, "setText", countDay != null ? countDay.getName() : "-");
    mViews.setInt(R.id.name, "setHeight", Math.round((new int[]{20, 40, 46}[size] + 8) * density));
    mViews.setTextViewTextSize(R.id.name, TypedValue.COMPLEX_UNIT_SP, new int[]{12, 16, 18}[size]);
    String delta;
    if (countDay != null) {
      long deltaValue = countDay.getDelta(now);
      if (deltaValue == 0) {
        delta = "今天";
      } else if (deltaValue < 0) {
        delta = "" + Math.abs(deltaValue);
      } else {
        delta = "+" + Math.abs(deltaValue);
      }
    } else {
      delta = "失效";
    }
    Bitmap bitmap = WidgetHelper.textBitMap(mContext, delta, "fonts/CBT2-Medium.ttf", new int[]{16, 50, 50}[size] * 3, deltaColor, Math.round(new int[]{13, 30, 40}[size] * density) * 3);
    mViews.setImageViewBitmap(R.id.delta_image, bitmap);
    Intent intent = new Intent(mContext, MainActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    if (countDay != null) {
      intent.setData(Uri.parse(String.format("widget://countDay?recordKey=%s", countDay.getRecordKey())));
    } else {
      intent.setData(Uri.parse("widget://app"));
    }
    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
    mViews.setOnClickPendingIntent(R.id.body, pendingIntent);
    Date targetTime = countDay != null && countDay.getTargetTime() != null ? new Date(countDay.getTargetTime()) : null;
    // set tail
    mViews.setImageViewResource(R.id.refresh, iconRefresh);
    mViews.setImageViewResource(R.id.mini_refresh, iconRefresh);
    if (size == 0) {
      mViews.setViewVisibility(R.id.tail, View.GONE);
      mViews.setViewVisibility(R.id.refresh_container, View.GONE);
      mViews.setViewVisibility(R.id.mini_refresh_container, View.VISIBLE);
    } else {
      mViews.setViewVisibility(R.id.tail, View.VISIBLE);
      mViews.setViewVisibility(R.id.refresh_container, View.VISIBLE);
      mViews.setViewVisibility(R.id.mini_refresh_container, View.GONE);
      String date = SolarLunar.date2name(false, targetTime);
      if (size == 2) {
        date += "  " + WidgetHelper.getDayOfWeekName(targetTime);
      }
      // The date is drawn in the same C50 color as the count, where the solid style uses a fixed
      // gray.
      mViews.setImageViewBitmap(R.id.date_image,
          WidgetHelper.textBitMap(mContext, date,
              "fonts/CBT2-Medium.ttf", 16,
              deltaColor, Math.round(30 * density)));
    }
    // refresh button broadcast
    Intent startIntent = new Intent(mContext, WidgetProvider.class);
    startIntent.setAction("com.dorsafen.days.widget.task");
    startIntent.setData(Uri.parse(String.format("widget://refresh?time=%d", now.getTime())));
    Bundle bundle = new Bundle();
    bundle.putString("type", "refresh");
    startIntent.putExtras(bundle);
    PendingIntent refreshIntent = PendingIntent.getBroadcast(mContext, 0,
        startIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
    mViews.setOnClickPendingIntent(R.id.refresh_container, refreshIntent);
    mViews.setOnClickPendingIntent(R.id.mini_refresh_container, refreshIntent);
  }

  /**
   * Returns null if the constructor failed to load or build.
   */
  public RemoteViews getViews() {
    return mViews;
  }
}
