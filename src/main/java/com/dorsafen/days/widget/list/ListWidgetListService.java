/*
 * Feeds rows to a list home-screen widget through the platform's RemoteViewsService. The host
 * calls onDataSetChanged to reload widget data and pick this widget's count-day group by its
 * configured label. It then asks getCount, getItemId and getViewAt for each row. Each row reads
 * the widget's saved theme to choose a solid or transparent rendering. Both renderings fill the
 * same item layout with the entry's colours, icon, name, date and delta texts, plus a fill-in
 * click intent that carries the entry's record key.
 */
package com.dorsafen.days.widget.list;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.dorsafen.days.MainActivity;
import com.dorsafen.days.R;
import com.dorsafen.days.widget.SolarLunar;
import com.dorsafen.days.widget.WidgetDataLoader;
import com.dorsafen.days.widget.WidgetHelper;
import com.dorsafen.days.widget.data.CountDay;
import com.dorsafen.days.widget.data.CountDayColor;
import com.dorsafen.days.widget.data.Style;
import com.dorsafen.days.widget.data.Themes;
import com.dorsafen.days.widget.data.WidgetConfiguration;
import com.dorsafen.days.widget.data.WidgetData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ListWidgetListService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The widget id comes from the adapter intent, and each factory is bound to that one
        // widget's configuration.
        var appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        return new ListProvider(getApplicationContext(), appWidgetId);
    }

    public static class ListProvider implements RemoteViewsService.RemoteViewsFactory {
        private final Context mContext;
        private final WidgetDataLoader mDataLoader;
        private final int mAppWidgetId;
        /**
         * Empty until onDataSetChanged runs, so getCount is 0 before the first load.
         */
        private List<CountDay> mCountDays;

        /**
         * Holds the most recently built row, which getLoadingView returns while new rows are being
         * built.
         */
        private RemoteViews cache;

        public ListProvider(Context context, int appWidgetId) {
            mCountDays = new ArrayList<>();
            mContext = context;
            mDataLoader = new WidgetDataLoader();
            mAppWidgetId = appWidgetId;
            cache = null;
        }

        @Override
        public int getCount() {
            return mCountDays.size();
        }

        /**
         * An entry with an id uses it, which suits hasStableIds returning true. Any other position
         * falls back to -i, so row 0 gets 0 and row 3 gets -3.
         */
        @Override
        public long getItemId(int i) {
            if (i < mCountDays.size()) {
                var countDay = mCountDays.get(i);
                if (countDay != null && countDay.getId() != null) {
                    return countDay.getId();
                }
            }
            return -i;
        }

        @Override
        public RemoteViews getViewAt(int i) {
            try {
                final WidgetData widgetData = mDataLoader.getWidgetData();
                // Returns null when no data is loaded or the index is past the end of the list.
                if (widgetData == null || mCountDays.size() <= i) {
                    return null;
                }
                var countDay = mCountDays.get(i);

                // The configuration is read again for every row, so a theme just saved applies at
                // the next rebuild without recreating the factory.
                final WidgetConfiguration configuration = WidgetDataLoader.getWidgetConfiguration(mContext, mAppWidgetId);
                final Map<String, String> theme = configuration != null && configuration.getThemeKey() != null ? Themes.ThemeMap.get(configuration.getThemeKey()) : null;
                final Style style = widgetData.getStyle();
                // The theme is set on the loaded style before rendering; both render methods read
                // colours from this style.
                style.setTheme(theme);

                final RemoteViews remoteViews;
                // The transparent rendering is used only when the saved type equals the
                // transparent key. A missing configuration or any other type renders as solid.
                if (configuration != null && Themes.TransparentType.get("key").equals(configuration.getThemeType())) {
                    remoteViews = renderTransparent(countDay, style, theme);
                } else {
                    remoteViews = renderSolid(countDay, style, theme);
                }
                cache = remoteViews;
                return remoteViews;
            } catch (Exception e) {
                // Any failure while building a row is logged, and null is returned for that row.
                Log.e("DaysWidget", "getViewAt error", e);
            }
            return null;
        }

        /**
         * Builds one row on the solid background. A null entry, or one without an id, becomes the
         * blank item layout.
         */
        RemoteViews renderSolid(CountDay countDay, Style style, Map<String, String> theme) {
            final var now = new Date();

            // A theme's "block" value is parsed as a drawable resource id for the row background.
            // Without a theme or that entry, R.drawable.widget_item is used.
            final int blockDrawable = theme != null && theme.get("block") != null ? Integer.parseInt(theme.get("block")) : R.drawable.widget_item;
            final int textColor = style.getColorSafe("text", "#3C485B");
            if (countDay == null || countDay.getId() == null) {
                return new RemoteViews(mContext.getPackageName(), R.layout.widget_blank_item);
            }

            var remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_item);
            remoteViews.setInt(R.id.item, "setBackgroundResource", blockDrawable);

            // The dot, icon border and icon background are tinted from the entry's palette entries
            // c60, c40 and c20. If the colour key is not in the style's map, the layout's own
            // colours remain.
            final CountDayColor countDayColor = style.getCountDayColors().get(countDay.getColorKey());
            if (countDayColor != null) {
                WidgetHelper.tintColor(remoteViews, R.id.dot, Color.parseColor(countDayColor.getC60()));
                WidgetHelper.tintColor(remoteViews, R.id.icon_background_border, Color.parseColor(countDayColor.getC40()));
                WidgetHelper.tintColor(remoteViews, R.id.icon_background, Color.parseColor(countDayColor.getC20()));
            }
            if (countDay.getIcon() != null) {
                remoteViews.setImageViewResource(R.id.icon, WidgetHelper.loadResource(mContext, countDay.getIcon()));
            }

            final var delta = countDay.getDelta(now);
            final var name = countDay.getNameString();
            remoteViews.setTextColor(R.id.name, textColor);
            remoteViews.setTextColor(R.id.date, Color.parseColor("#AAB6C9"));
            remoteViews.setCharSequence(R.id.name, "setText", name);
            // A missing target time is passed to SolarLunar.date2name as null.
            remoteViews.setCharSequence(R.id.date, "setText", SolarLunar.date2name(false, countDay.getTargetTime() != null ? new Date(countDay.getTargetTime()) : null));

            // A one-element result shows a single text in the today view. Any other length is read
            // as prefix, count and suffix in the delta view. A null result hides both views.
            final var deltaString = countDay.getDeltaString(delta, countDay.getAlreadyDeltas(now));
            var targetAlreadyString = countDay.getTargetAlreadyString();
            if (deltaString != null) {
                if (deltaString.length == 1) {
                    remoteViews.setViewVisibility(R.id.today, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.delta, View.GONE);
                    remoteViews.setTextColor(R.id.today_text, textColor);
                    remoteViews.setCharSequence(R.id.today_text, "setText", deltaString[0]);
                } else {
                    remoteViews.setViewVisibility(R.id.today, View.GONE);
                    remoteViews.setViewVisibility(R.id.delta, View.VISIBLE);
                    remoteViews.setTextColor(R.id.delta_prefix, textColor);
                    remoteViews.setTextColor(R.id.delta_count, textColor);
                    remoteViews.setTextColor(R.id.delta_suffix, textColor);
                    remoteViews.setCharSequence(R.id.delta_prefix, "setText", deltaString[0]);
                    remoteViews.setCharSequence(R.id.delta_count, "setText", deltaString[1]);
                    remoteViews.setCharSequence(R.id.delta_suffix, "setText", deltaString[2]);
                }
            } else {
                remoteViews.setViewVisibility(R.id.today, View.GONE);
                remoteViews.setViewVisibility(R.id.delta, View.GONE);
            }
            // The already line appears only when the single-text case is not shown and the entry
            // has an already string.
            if ((deltaString == null || deltaString.length != 1) && targetAlreadyString != null) {
                remoteViews.setViewVisibility(R.id.already, View.VISIBLE);
                remoteViews.setTextColor(R.id.already_text, Color.parseColor("#AAB6C9"));
                remoteViews.setCharSequence(R.id.already_text, "setText", targetAlreadyString);
            } else {
                remoteViews.setViewVisibility(R.id.already, View.GONE);
            }

            final var intent = new Intent(mContext, MainActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(String.format("widget://countDay?recordKey=%s", countDay.getRecordKey())));
            final var extras = new Bundle();
            extras.putString("recordKey", countDay.getRecordKey());
            intent.putExtras(extras);
            remoteViews.setOnClickFillInIntent(R.id.item, intent);
            return remoteViews;
        }

        /**
         * Mirrors renderSolid, but every text uses the style's "C50" colour on the transparent
         * item background. A blank entry becomes a single line tinted with that colour, not an
         * empty item.
         */
        RemoteViews renderTransparent(CountDay countDay, Style style, Map<String, String> theme) {
            final var now = new Date();

            final int textColor = style.getColorSafe("C50");
            if (countDay == null || countDay.getId() == null) {
                var remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_blank_line_item);
                WidgetHelper.tintColor(remoteViews, R.id.line, textColor);
                return remoteViews;
            }

            var remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_item);
            // The theme's "block" drawable is not used in this rendering.
            remoteViews.setInt(R.id.item, "setBackgroundResource", R.drawable.widget_item_transparent);

            final CountDayColor countDayColor = style.getCountDayColors().get(countDay.getColorKey());
            if (countDayColor != null) {
                WidgetHelper.tintColor(remoteViews, R.id.dot, Color.parseColor(countDayColor.getC60()));
                WidgetHelper.tintColor(remoteViews, R.id.icon_background_border, Color.parseColor(countDayColor.getC40()));
                WidgetHelper.tintColor(remoteViews, R.id.icon_background, Color.parseColor(countDayColor.getC20()));
            }
            if (countDay.getIcon() != null) {
                remoteViews.setImageViewResource(R.id.icon, WidgetHelper.loadResource(mContext, countDay.getIcon()));
            }

            final var delta = countDay.getDelta(now);
            final var name = countDay.getNameString();
            remoteViews.setTextColor(R.id.name, textColor);
            remoteViews.setTextColor(R.id.date, textColor);
            remoteViews.setCharSequence(R.id.name, "setText", name);
            remoteViews.setCharSequence(R.id.date, "setText", SolarLunar.date2name(false, countDay.getTargetTime() != null ? new Date(countDay.getTargetTime()) : null));

            final var deltaString = countDay.getDeltaString(delta, countDay.getAlreadyDeltas(now));
            var targetAlreadyString = countDay.getTargetAlreadyString();
            if (deltaString != null) {
                if (deltaString.length == 1) {
                    remoteViews.setViewVisibility(R.id.today, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.delta, View.GONE);
                    remoteViews.setTextColor(R.id.today_text, textColor);
                    remoteViews.setCharSequence(R.id.today_text, "setText", deltaString[0]);
                } else {
                    remoteViews.setViewVisibility(R.id.today, View.GONE);
                    remoteViews.setViewVisibility(R.id.delta, View.VISIBLE);
                    remoteViews.setTextColor(R.id.delta_prefix, textColor);
                    remoteViews.setTextColor(R.id.delta_count, textColor);
                    remoteViews.setTextColor(R.id.delta_suffix, textColor);
                    remoteViews.setCharSequence(R.id.delta_prefix, "setText", deltaString[0]);
                    remoteViews.setCharSequence(R.id.delta_count, "setText", deltaString[1]);
                    remoteViews.setCharSequence(R.id.delta_suffix, "setText", deltaString[2]);
                }
            } else {
                remoteViews.setViewVisibility(R.id.today, View.GONE);
                remoteViews.setViewVisibility(R.id.delta, View.GONE);
            }
            if ((deltaString == null || deltaString.length != 1) && targetAlreadyString != null) {
                remoteViews.setViewVisibility(R.id.already, View.VISIBLE);
                remoteViews.setTextColor(R.id.already_text, textColor);
                remoteViews.setCharSequence(R.id.already_text, "setText", targetAlreadyString);
            } else {
                remoteViews.setViewVisibility(R.id.already, View.GONE);
            }

            final var intent = new Intent(mContext, MainActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(String.format("widget://countDay?recordKey=%s", countDay.getRecordKey())));
            final var extras = new Bundle();
            extras.putString("recordKey", countDay.getRecordKey());
            intent.putExtras(extras);
            remoteViews.setOnClickFillInIntent(R.id.item, intent);
            return remoteViews;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null until a row has been built. The platform then shows its default loading view.
            return cache;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the three layouts these rows can inflate: widget_item, widget_blank_item and
            // widget_blank_line_item.
            return 3;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onCreate() {
            Log.d("DaysWidget", "onCreate");
        }

        @Override
        public void onDataSetChanged() {
            Log.d("DaysWidget", "onDataSetChanged");
            // The loader is cleared before reloading, so changed data is read fresh on each
            // rebuild.
            mDataLoader.clear();
            mDataLoader.loadData(mContext);
            var widgetData = mDataLoader.getWidgetData();
            var configuration = WidgetDataLoader.getWidgetConfiguration(mContext, mAppWidgetId);
            // If no data loads, the method returns early and mCountDays keeps its previous rows.
            if (widgetData == null) {
                return;
            }
            final var countDayLabelGroups = widgetData.getCountDayLabelGroups();
            // With no configuration or a null label, the "" group is used.
            final var label = configuration != null ? configuration.getLabel() : "";
            final var countDays = countDayLabelGroups.get(label != null ? label : "");
            mCountDays = widgetData.sortByGroup(countDays, true, true);
        }

        @Override
        public void onDestroy() {
            Log.d("DaysWidget", "onDestroy");
        }
    }
}
