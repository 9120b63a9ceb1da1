/*
 * Builds the RemoteViews for one instance of the list widget. The widget has a header showing the
 * selected label, left and right arrows that cycle through labels, a date, a refresh tap target
 * and a collection list backed by ListWidgetListService. The constructor loads the data, then
 * buildViews reads the stored configuration, works out the current, previous and next label
 * positions, and picks renderSolid or renderTransparent by the configured theme type. Both
 * renderers fill mViews from scratch and wire click intents back to ListWidgetProvider or to
 * MainActivity. Callers create one instance per widget id and read the result through getViews.
 */
package com.dorsafen.days.widget.list;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.dorsafen.days.MainActivity;
import com.dorsafen.days.R;
import com.dorsafen.days.widget.WidgetDataLoader;
import com.dorsafen.days.widget.WidgetHelper;
import com.dorsafen.days.widget.data.Style;
import com.dorsafen.days.widget.data.Themes;
import com.dorsafen.days.widget.data.WidgetConfiguration;
import com.dorsafen.days.widget.data.WidgetData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class ListWidgetView {

    private final Context mContext;

    private final AppWidgetManager mAppWidgetManager;

    private final int mAppWidgetId;

    private final WidgetDataLoader mDataLoader;

    /**
     * Each view has its own formatter, so views built on separate update threads never share this
     * non-thread-safe SimpleDateFormat. It formats in the device's default locale and time zone.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Only a renderer assigns this, so it stays null when loading or rendering throws.
     */
    private RemoteViews mViews;

    public ListWidgetView(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        this.mContext = context;
        this.mAppWidgetManager = appWidgetManager;
        this.mAppWidgetId = appWidgetId;
        this.mDataLoader = new WidgetDataLoader();
        // An exception from loading or building is logged with its message only and leaves mViews
        // null, so getViews then returns null.
        try {
            mDataLoader.loadData(context);
            buildViews();
        } catch (Exception e) {
            Log.e("DaysWidget", "error: " + e.getMessage());
        }
    }

    private void buildViews() {
        WidgetData data = mDataLoader.getWidgetData();
        WidgetConfiguration configuration = WidgetDataLoader.getWidgetConfiguration(mContext, mAppWidgetId);

        // Label keys come from the loaded data. With no data, the list holds only the empty entry
        // added below.
        Map<String, ?> countDayLabelGroups = (data != null) ?
                data.getCountDayLabelGroups() : new TreeMap<>();
        List<String> labels = new ArrayList<>(countDayLabelGroups.keySet());
        // The empty string at position 0 stands for all labels. Because of it the list is never
        // empty, and the modulo below never divides by zero.
        labels.add(0, "");

        // The stored label selects the position. A null label, or one no longer present, leaves
        // index at 0, the all-labels view.
        int index = 0;
        if (configuration != null) {
            String label = configuration.getLabel();
            for (int i = 0; i < labels.size(); i++) {
                if (labels.get(i).equals(label)) {
                    index = i;
                    break;
                }
            }
        }

        // Positions wrap around. With labels ["", "A", "B"] and index 0, previous is (0 + 3 - 1) %
        // 3 = 2 and next is 1; adding the size before subtracting keeps the result non-negative.
        // With only the empty entry, both are 0, equal to index, which the renderers treat as
        // having no neighbours.
        int previousIndex = (index + labels.size() - 1) % labels.size();
        int nextIndex = (index + 1) % labels.size();

        // Without data or a random value, 0 is used. The value only goes into the list service
        // URI.
        long randomValue = (data != null && data.getStatus().getRandomValue() != null) ?
                data.getStatus().getRandomValue() : 0;

        // theme stays null when no theme key is configured or the key is not in the map.
        Map<String, String> theme = null;
        if (configuration != null && configuration.getThemeKey() != null) {
            theme = Themes.ThemeMap.get(configuration.getThemeKey());
        }

        // The chosen theme, possibly null, is set on the style before either renderer reads colors
        // from it.
        Style style = (data != null) ? data.getStyle() : new Style();
        style.setTheme(theme);

        // Objects.equals is null-safe, so a configuration without a theme type falls through to
        // the solid layout, as does a missing configuration.
        if (configuration != null && Objects.equals(Themes.TransparentType.get("key"), configuration.getThemeType())) {
            renderTransparent(style, theme, previousIndex, index, nextIndex, labels, randomValue);
        } else {
            renderSolid(style, theme, previousIndex, index, nextIndex, labels, randomValue);
        }
    }

    /**
     * Renders the opaque layout, tinting the background, border and header from the style. Banner
     * and border colors fall back to the style's C50 and C30 entries, and the background falls
     * back to white.
     */
    void renderSolid(Style style,
                     Map<String, String> theme,
                     int previousIndex,
                     int index,
                     int nextIndex,
                     List<String> labels, long randomValue) {
        int bannerColor = style.getColorSafe("banner", style.getColorSafe("C50"));
        int borderColor = style.getColorSafe("border", style.getColorSafe("C30"));
        int backgroundColor = style.getColorSafe("background", Color.parseColor("#FFFFFF"));

        mViews = new RemoteViews(mContext.getPackageName(), R.layout.list_widget_main);
        Date currentDate = new Date();

        WidgetHelper.tintColor(mViews, R.id.background, backgroundColor);
        WidgetHelper.tintColor(mViews, R.id.border, borderColor);
        WidgetHelper.tintColor(mViews, R.id.header_background, bannerColor);

        // Position 0 shows the fixed all-labels text; any other position shows the label itself.
        mViews.setCharSequence(R.id.name, "setText", "柠檬提醒日 - " +
                (index == 0 ? "全部" : labels.get(index)));

        Intent appIntent = new Intent(mContext, MainActivity.class);
        appIntent.setAction(Intent.ACTION_VIEW);
        // PendingIntents with request code 0 differ only through action, data and component, not
        // extras. The timestamp makes each build's data distinct, so this open-app intent does not
        // match an older one.
        appIntent.setData(Uri.parse(String.format("widget://app?time=%d", currentDate.getTime())));
        // On Android 12 (S) and later a mutability flag must be given, so FLAG_MUTABLE is passed
        // there; earlier versions get no flags.
        PendingIntent appPendingIntent = PendingIntent.getActivity(mContext, 0, appIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                        PendingIntent.FLAG_MUTABLE :
                        0);
        mViews.setOnClickPendingIntent(R.id.name, appPendingIntent);

        // An arrow is hidden only when its neighbour is the current position, which happens only
        // when the empty entry is the sole label.
        if (previousIndex == index) {
            mViews.setViewVisibility(R.id.left_button, View.GONE);
        } else {
            mViews.setViewVisibility(R.id.left_button, View.VISIBLE);
        }
        // With a single entry no switch intent is built. Otherwise the arrow broadcasts
        // SWITCH_LABEL with this widget id and the neighbour label, and ListWidgetProvider saves
        // the label before redrawing.
        if (labels.size() != 1) {
            String label = labels.get(previousIndex);
            Intent previousIntent = new Intent(mContext, ListWidgetProvider.class);
            previousIntent.setAction(ListWidgetProvider.SWITCH_LABEL);
            // Since extras do not count toward PendingIntent identity, the id and label in the URI
            // keep each instance's and each direction's intent distinct under the shared request
            // code.
            previousIntent.setData(Uri.parse(String.format("widget://configuration?id=%d&label=%s",
                    mAppWidgetId, label)));
            Bundle previousBundle = new Bundle();
            previousBundle.putString("type", "configuration");
            previousBundle.putInt("id", mAppWidgetId);
            previousBundle.putString("label", label);
            previousIntent.putExtras(previousBundle);
            PendingIntent previousPendingIntent = PendingIntent.getBroadcast(mContext, 0,
                    previousIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                            PendingIntent.FLAG_MUTABLE :
                            0);
            mViews.setOnClickPendingIntent(R.id.left_button, previousPendingIntent);
        }

        if (nextIndex == index) {
            mViews.setViewVisibility(R.id.right_button, View.GONE);
        } else {
            mViews.setViewVisibility(R.id.right_button, View.VISIBLE);
        }
        // Mirrors the left arrow using the next position. With two entries, both arrows target the
        // same label.
        if (labels.size() != 1) {
            String label = labels.get(nextIndex);
            Intent nextIntent = new Intent(mContext, ListWidgetProvider.class);
            nextIntent.setAction(ListWidgetProvider.SWITCH_LABEL);
            nextIntent.setData(Uri.parse(String.format("widget://configuration?id=%d&label=%s",
                    mAppWidgetId, label)));
            Bundle nextBundle = new Bundle();
            nextBundle.putString("type", "configuration");
            nextBundle.putInt("id", mAppWidgetId);
            nextBundle.putString("label", label);
            nextIntent.putExtras(nextBundle);
            PendingIntent nextPendingIntent = PendingIntent.getBroadcast(mContext, 0,
                    nextIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                            PendingIntent.FLAG_MUTABLE :
                            0);
            mViews.setOnClickPendingIntent(R.id.right_button, nextPendingIntent);
        }

        // The id, random value and layout type in the data URI make adapter intents differ between
        // instances, data refreshes and layouts. The extra carries the widget id to the service.
        Intent serviceIntent = new Intent(mContext, ListWidgetListService.class);
        serviceIntent.setData(Uri.parse(String.format("widget://ListWidgetListService?id=%d&random=%d&type=solid",
                mAppWidgetId, randomValue)));
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        mViews.setRemoteAdapter(R.id.list, serviceIntent);

        Intent countdayIntent = new Intent(mContext, MainActivity.class);
        countdayIntent.setAction(Intent.ACTION_VIEW);
        PendingIntent countdayPendingIntent = PendingIntent.getActivity(mContext, 0, countdayIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                        PendingIntent.FLAG_MUTABLE :
                        0);
        // Rows share this template, which is combined with each row's fill-in intent when the row
        // is tapped.
        mViews.setPendingIntentTemplate(R.id.list, countdayPendingIntent);

        String formattedDate = DATE_FORMAT.format(currentDate);
        mViews.setCharSequence(R.id.date, "setText", formattedDate);

        Intent autoUpdateIntent = new Intent(mContext, ListWidgetProvider.class);
        autoUpdateIntent.setAction(ListWidgetProvider.ACTION_TASK);
        // Tapping the tail sends ACTION_TASK with type refresh to ListWidgetProvider, which starts
        // the headless JS task. The timestamp keeps the intent data distinct for each build.
        autoUpdateIntent.setData(Uri.parse(String.format("widget://refresh?time=%d", currentDate.getTime())));
        Bundle autoUpdateBundle = new Bundle();
        autoUpdateBundle.putString("type", "refresh");
        autoUpdateIntent.putExtras(autoUpdateBundle);
        PendingIntent autoUpdatePendingIntent = PendingIntent.getBroadcast(mContext, 0,
                autoUpdateIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                        PendingIntent.FLAG_MUTABLE :
                        0);
        mViews.setOnClickPendingIntent(R.id.tail, autoUpdatePendingIntent);
    }

    /**
     * Renders the transparent layout, where the border, header line, title and date all take the
     * style's C50 color. Arrow and refresh icons come from the theme's left_arrow, right_arrow and
     * refresh entries, parsed as resource ids, and fall back to the default drawables. A
     * non-numeric entry throws, and the constructor's catch then leaves mViews unset.
     */
    void renderTransparent(Style style,
                           Map<String, String> theme,
                           int previousIndex,
                           int index,
                           int nextIndex,
                           List<String> labels,
                           long randomValue) {
        int textColor = style.getColorSafe("C50");
        int headerBackgroundColor = style.getColorSafe("C50");
        int refreshIcon = (theme != null && theme.get("refresh") != null) ?
                Integer.parseInt(theme.get("refresh")) : R.drawable.widget_refresh;
        int leftButtonIcon = (theme != null && theme.get("left_arrow") != null) ?
                Integer.parseInt(theme.get("left_arrow")) : R.drawable.widget_arrow_left;
        int rightButtonIcon = (theme != null && theme.get("right_arrow") != null) ?
                Integer.parseInt(theme.get("right_arrow")) : R.drawable.widget_arrow_right;

        mViews = new RemoteViews(mContext.getPackageName(), R.layout.list_widget_transparent_main);
        Date currentDate = new Date();

        // Hiding the background view lets the home screen show through. The header uses a tinted
        // line drawable instead of a filled banner.
        mViews.setViewVisibility(R.id.background, View.GONE);
        WidgetHelper.tintColor(mViews, R.id.border, textColor);

        mViews.setImageViewResource(R.id.header_background, R.drawable.widget_header_line);
        WidgetHelper.tintColor(mViews, R.id.header_background, headerBackgroundColor);

        mViews.setTextColor(R.id.name, headerBackgroundColor);
        mViews.setCharSequence(R.id.name, "setText", "柠檬提醒日 - " +
                (index == 0 ? "全部" : labels.get(index)));

        Intent appIntent = new Intent(mContext, MainActivity.class);
        appIntent.setAction(Intent.ACTION_VIEW);
        appIntent.setData(Uri.parse(String.format("widget://app?time=%d", currentDate.getTime())));
        PendingIntent appPendingIntent = PendingIntent.getActivity(mContext, 0, appIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        mViews.setOnClickPendingIntent(R.id.name, appPendingIntent);

        // The arrow logic below matches renderSolid; only the icon images are themed here.
        mViews.setImageViewResource(R.id.left_button_icon, leftButtonIcon);
        if (previousIndex == index) {
            mViews.setViewVisibility(R.id.left_button, View.GONE);
        } else {
            mViews.setViewVisibility(R.id.left_button, View.VISIBLE);
        }
        if (labels.size() != 1) {
            String label = labels.get(previousIndex);
            Intent previousIntent = new Intent(mContext, ListWidgetProvider.class);
            previousIntent.setAction(ListWidgetProvider.SWITCH_LABEL);
            previousIntent.setData(Uri.parse(String.format("widget://configuration?id=%d&label=%s",
                    mAppWidgetId, label)));
            Bundle previousBundle = new Bundle();
            previousBundle.putString("type", "configuration");
            previousBundle.putInt("id", mAppWidgetId);
            previousBundle.putString("label", label);
            previousIntent.putExtras(previousBundle);
            PendingIntent previousPendingIntent = PendingIntent.getBroadcast(mContext,
                    0, previousIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            ? PendingIntent.FLAG_MUTABLE
                            : 0);
            mViews.setOnClickPendingIntent(R.id.left_button, previousPendingIntent);
        }

        mViews.setImageViewResource(R.id.right_button_icon, rightButtonIcon);
        if (nextIndex == index) {
            mViews.setViewVisibility(R.id.right_button, View.GONE);
        } else {
            mViews.setViewVisibility(R.id.right_button, View.VISIBLE);
        }
        if (labels.size() != 1) {
            String label = labels.get(nextIndex);
            Intent nextIntent = new Intent(mContext, ListWidgetProvider.class);
            nextIntent.setAction(ListWidgetProvider.SWITCH_LABEL);
            nextIntent.setData(Uri.parse(String.format("widget://configuration?id=%d&label=%s",
                    mAppWidgetId, label)));
            Bundle nextBundle = new Bundle();
            nextBundle.putString("type", "configuration");
            nextBundle.putInt("id", mAppWidgetId);
            nextBundle.putString("label", label);
            nextIntent.putExtras(nextBundle);
            PendingIntent nextPendingIntent = PendingIntent.getBroadcast(mContext,
                    0, nextIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            ? PendingIntent.FLAG_MUTABLE
                            : 0);
            mViews.setOnClickPendingIntent(R.id.right_button, nextPendingIntent);
        }

        Intent serviceIntent = new Intent(mContext, ListWidgetListService.class);
        // type=transparent keeps this adapter intent distinct from the solid layout's intent for
        // the same instance.
        serviceIntent.setData(Uri.parse(String.format("widget://ListWidgetListService?id=%d&random=%d&type=transparent",
                mAppWidgetId, randomValue)));
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        mViews.setRemoteAdapter(R.id.list, serviceIntent);

        Intent countdayIntent = new Intent(mContext, MainActivity.class);
        countdayIntent.setAction(Intent.ACTION_VIEW);
        PendingIntent countdayPendingIntent = PendingIntent.getActivity(mContext, 0, countdayIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_MUTABLE
                        : 0);
        mViews.setPendingIntentTemplate(R.id.list, countdayPendingIntent);

        String formattedDate = DATE_FORMAT.format(currentDate);
        // The date text takes the same C50 color as the title and header line.
        mViews.setTextColor(R.id.date, headerBackgroundColor);
        mViews.setCharSequence(R.id.date, "setText", formattedDate);

        // The refresh icon comes from the theme, while the tap target is the tail view, as in
        // renderSolid.
        mViews.setImageViewResource(R.id.refresh, refreshIcon);
        Intent autoUpdateIntent = new Intent(mContext, ListWidgetProvider.class);
        autoUpdateIntent.setAction(ListWidgetProvider.ACTION_TASK);
        autoUpdateIntent.setData(Uri.parse(String.format("widget://refresh?time=%d", currentDate.getTime())));
        Bundle autoUpdateBundle = new Bundle();
        autoUpdateBundle.putString("type", "refresh");
        autoUpdateIntent.putExtras(autoUpdateBundle);
        PendingIntent autoUpdatePendingIntent = PendingIntent.getBroadcast(mContext,
                0, autoUpdateIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_MUTABLE
                        : 0);
        mViews.setOnClickPendingIntent(R.id.tail, autoUpdatePendingIntent);
    }

    /**
     * Returns the views built in the constructor, or null if building failed. Every call returns
     * the same object.
     */
    public RemoteViews getViews() {
        return this.mViews;
    }

}
