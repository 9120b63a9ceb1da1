/*
 * Builds the RemoteViews for one single-record countdown widget. The constructor loads the shared
 * widget data. buildViews then picks the record and color theme from this widget's configuration
 * and passes them to render. render works out light, dark and transparent color schemes and draws
 * the name, date and day count as bitmaps. It also wires three click targets: the header opens the
 * configuration screen, the body opens the main activity, and the tail broadcasts a refresh to the
 * provider. Callers read the finished views through getViews.
 */
package com.dorsafen.days.widget.single;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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

public class WidgetSingleView {
  private final WidgetDataLoader mDataLoader;
  private final Context mContext;
  private final AppWidgetManager mAppWidgetManager;
  private final int mAppWidgetId;
  private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
  private RemoteViews mViews;
  /**
   * Layout size index; render uses it to index three-entry arrays, so it must be 0, 1 or 2.
   */
  private int mSize = 0;


  public WidgetSingleView(
      Context context,
      AppWidgetManager appWidgetManager,
      int appWidgetId,
      int size
  ) {
    mContext = context;
    mAppWidgetManager = appWidgetManager;
    mAppWidgetId = appWidgetId;
    mDataLoader = new WidgetDataLoader();
    mSize = size;

    // Any exception from loading or rendering is only logged, so mViews can stay null and getViews
    // then returns null.
    try {
      mDataLoader.loadData(context);
      buildViews();
    } catch (Exception e) {
      Log.e("DaysWidget", "error: " + e.getMessage());
    }
  }

  /**
   * Returns false for a missing configuration and follows the system night-mode flag in auto mode.
   * It returns true only for the dark-mode key and false for any other theme mode.
   */
  private boolean isDarkMode(WidgetConfiguration configuration) {
    boolean ret = true;

    if (configuration == null) {
      ret = false;
    } else if (Themes.AutoMode.get("key").equals(configuration.getThemeMode())) {
      ret = (mContext.getResources().getConfiguration().uiMode &
          Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    } else if (!Themes.DarkMode.get("key").equals(configuration.getThemeMode())) {
      ret = false;
    }

    return ret;
  }

  private void buildViews() {
    Resources resources = mContext.getResources();
    float density = resources.getDisplayMetrics().density;
    WidgetData widgetData = mDataLoader.getWidgetData();
    WidgetConfiguration configuration = WidgetDataLoader.getWidgetConfiguration(mContext, mAppWidgetId);
    CountDay countDay = null;
    Map<String, String> theme = null;

    // With no configuration, getByRecordKey is asked for a null key.
    if (widgetData != null) {
      countDay = widgetData.getByRecordKey(
          configuration == null ? null : configuration.getRecordKey()
      );
    }

    // The configured theme key wins, then the record's own color key, then the neutral theme. A
    // configured key that is absent from the color map yields null here and falls through to the
    // neutral theme, not to the record's color.
    if (configuration != null && configuration.getThemeKey() != null) {
      theme = Themes.CountDayColorMap.get(configuration.getThemeKey());
    } else if (countDay != null) {
      theme = Themes.CountDayColorMap.get(countDay.getColorKey());
    }

    if (theme == null) {
      theme = Themes.CountDayNone;
    }

    // The theme is set on the Style taken from the widget data, or on a new Style when no data
    // loaded.
    Style style = widgetData != null ? widgetData.getStyle() : new Style();
    style.setTheme(theme);
    render(countDay, style, configuration, mSize, density);
  }

  void render(CountDay countDay, Style style, WidgetConfiguration configuration, int size, float density) {
    Integer textColor;
    int secondaryTextColor;
    int backgroundColor;
    int iconBorderColor;
    int iconBackgroundColor;
    boolean isTransparent = configuration != null
        && Themes.TransparentType.get("key").equals(configuration.getThemeType());
    boolean isDarkMode = isDarkMode(configuration);
    // The neutral theme is recognised by comparing key values, not object identity.
    boolean isNoneTheme = Themes.CountDayNone.get("key").equals(style.getValue("key"));

    // Palette slots C20 to C80 fall back to the given hex colors when the style lacks them.
    iconBackgroundColor = style.getColorSafe("C20", "#ffffff");
    iconBorderColor = style.getColorSafe("C40", "#DCE3EC");
    int accentColor = style.getColorSafe("C60", "#ffffff");
    int background = style.getColorSafe("C80", "#ffffff");
    // null means: use the default text color of the current mode
    textColor = isNoneTheme ? null : (isTransparent && !isDarkMode ? iconBorderColor : background);
    // With a colored theme, light transparent mode draws text in C40 and every other mode uses
    // C80. The per-mode defaults below only fill a null text color.
    if (isDarkMode) {
      if (isTransparent) {
        textColor = textColor == null ? Color.parseColor("#1D1D1F") : textColor;
        secondaryTextColor = Color.parseColor("#1D1D1F");
        backgroundColor = Color.parseColor("#1A1D1D1F");
        // Icon background becomes the C60 accent at alpha 77 of 255, roughly 30 percent opacity.
        iconBackgroundColor = Color.argb(77,
            Color.red(accentColor),
            Color.green(accentColor),
            Color.blue(accentColor));
        // Zero alpha hides the icon border in transparent modes.
        iconBorderColor = Color.parseColor("#00ffffff");
      } else {
        textColor = textColor == null ? Color.parseColor("#CCCCCC") : textColor;
        secondaryTextColor = Color.parseColor("#CCCCCC");
        backgroundColor = Color.parseColor("#1D1D1F");
        // This blend reads iconBorderColor while it still holds C40, so it must run before the
        // next line overwrites it.
        iconBackgroundColor = WidgetHelper.blendColors(
            Color.parseColor("#1A1D1D1F"),
            iconBorderColor
        );
        iconBorderColor = Color.parseColor("#00ffffff");
      }

    } else {
      if (isTransparent) {
        textColor = textColor == null ? Color.parseColor("#FFFFFF") : textColor;
        secondaryTextColor = Color.parseColor("#FFFFFF");
        backgroundColor = Color.parseColor("#1AFFFFFF");
        // C40 at alpha 128, about half opacity, taken before the border color is cleared below.
        iconBackgroundColor = Color.argb(128,
            Color.red(iconBorderColor),
            Color.green(iconBorderColor),
            Color.blue(iconBorderColor)
        );
        iconBorderColor = Color.parseColor("#00ffffff");
      } else {
        textColor = textColor == null ? Color.parseColor("#3C485B") : textColor;
        secondaryTextColor = Color.parseColor("#3C485B");
        // Opaque light mode keeps the C20 icon background and C40 border unchanged.
        backgroundColor = Color.parseColor("#FFFFFF");
      }
    }

    int refresh = R.drawable.widget_refresh;
    // The style stores the refresh drawable as a numeric resource id string. A non-numeric value
    // makes parseInt throw, which reaches the constructor's catch.
    String refreshId = style.getValue(
        isTransparent && !isDarkMode ? "refresh_c40" : "refresh_c80"
    );
    if (refreshId != null) {
      refresh = Integer.parseInt(refreshId);
    }
    // The neutral theme in opaque dark mode replaces any style-provided refresh icon with a gray
    // one.
    if (isNoneTheme && !isTransparent && isDarkMode) {
      refresh = R.drawable.widget_refresh_puregray40;
    }

    if (size == 0) {
      mViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_single_main);
    } else {
      mViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_single_main);
    }

    Date currentDate = new Date();
    mViews.setViewVisibility(R.id.background, View.VISIBLE);
    WidgetHelper.tintColor(mViews, R.id.background, backgroundColor);
    // Name, date, icon colors and the configure link are set only when a record was found.
    if (countDay != null) {
      mViews.setImageViewBitmap(
          R.id.name,
          WidgetHelper.textBitMap(
              mContext,
              countDay.getName(),
              "fonts/AlibabaPuHuiTi-Medium.ttf",
              28.0F,
              textColor,
              0
          )
      );
      mViews.setImageViewBitmap(
          R.id.date,
          WidgetHelper.textBitMap(
              mContext,
              SolarLunar.date2name(
                  false,
                  countDay.getTargetTime() != null ? new Date(countDay.getTargetTime()) : null
              ),
              "fonts/CBT2-Regular.ttf",
              24.0F,
              textColor,
              0
          )
      );

      WidgetHelper.tintColor(mViews, R.id.icon_background_border, iconBorderColor);
      WidgetHelper.tintColor(mViews, R.id.icon_background, iconBackgroundColor);

      if (countDay.getIcon() != null) {
        mViews.setImageViewResource(R.id.icon, WidgetHelper.loadResource(mContext, countDay.getIcon()));
      }

      Intent edit = new Intent(mContext, WidgetSingleConfigurationActivity.class);
      // Appending the widget id keeps each widget's PendingIntent distinct, because PendingIntent
      // matching ignores extras and every intent here uses request code 0.
      edit.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE + Integer.toString(mAppWidgetId));
      edit.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
      edit.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
      // Android 12 and later require an explicit mutability flag on PendingIntents.
      PendingIntent hpi = PendingIntent.getActivity(
          mContext,
          0,
          edit,
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0
      );
      mViews.setOnClickPendingIntent(R.id.header, hpi);
    }

    String deltaText = "--";
    if (countDay != null) {
      long delta = countDay.getDelta(currentDate);
      // Zero shows a fixed label, a negative delta shows its bare magnitude and a positive one
      // gets a plus sign. For example, -5 gives "5" and 3 gives "+3".
      deltaText = delta == 0
          ? "\u4eca\u5929"
          : (delta < 0
          ? "" + Math.abs(delta)
          : "+" + Math.abs(delta));
    }

    // Example: size 1 with density 2.0 gives font size 40*3 = 120 and margin round(30*2.0)*3 =
    // 180.
    int deltaTextFontSize = new int[]{16, 40, 50}[size];
    int deltaTextMarginTop = new int[]{13, 30, 40}[size];
    mViews.setImageViewBitmap(
        R.id.delta_image,
        WidgetHelper.textBitMap(
            mContext,
            deltaText,
            "fonts/CBT2-Medium.ttf",
            deltaTextFontSize * 3,
            secondaryTextColor,
            Math.round(deltaTextMarginTop * density) * 3
        )
    );

    Intent main = new Intent(mContext, MainActivity.class);
    main.setAction(Intent.ACTION_VIEW);
    if (countDay != null) {
      // The record key goes into the URI query; with no record, the generic app URI is used
      // instead.
      main.setData(Uri.parse(String.format("widget://countDay?recordKey=%s", countDay.getRecordKey())));
    } else {
      main.setData(Uri.parse("widget://app"));
    }
    PendingIntent mpi = PendingIntent.getActivity(
        mContext, 0, main,
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0
    );
    mViews.setOnClickPendingIntent(R.id.body, mpi);
    mViews.setImageViewResource(R.id.refresh, refresh);
    Intent update = new Intent(mContext, WidgetSingleProvider.class);
    update.setAction("com.dorsafen.days.widget.task");
    // The timestamp in the data makes each render's refresh intent differ, so it is not matched to
    // an older PendingIntent.
    update.setData(Uri.parse(String.format("widget://refresh?time=%d", currentDate.getTime())));
    Bundle bundle = new Bundle();
    bundle.putString("type", "refresh");
    update.putExtras(bundle);
    PendingIntent upi = PendingIntent.getBroadcast(
        mContext,
        0,
        update,
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0
    );
    mViews.setOnClickPendingIntent(R.id.tail, upi);
  }

  /**
   * Null if construction failed before render assigned the views.
   */
  public RemoteViews getViews() {
    return mViews;
  }
}
