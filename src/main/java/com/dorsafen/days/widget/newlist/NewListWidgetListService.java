/*
 * Supplies the rows of the list widget's collection view, with one factory per widget id.
 * onDataSetChanged reloads the shared data and keeps the count days of the label group chosen in
 * that widget's configuration, sorted. getViewAt then builds each row through render. render
 * colours the row from the theme type, the theme mode and the item's colour set. It fills in the
 * name, date, delta and "already" text, and attaches a fill-in intent that opens MainActivity for
 * the item's record key. The last row built is kept and served as the loading view.
 */
package com.dorsafen.days.widget.newlist;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import java.util.TreeMap;

public class NewListWidgetListService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Binding the factory to the widget id from the intent lets each widget read its own
        // configuration and label group.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        return new ListProvider(this.getApplicationContext(), appWidgetId);
    }

    public static class ListProvider implements RemoteViewsFactory {
        private final Context mContext;
        private final WidgetDataLoader mDataLoader;
        private final int mAppWidgetId;
        /**
         * Empty until the first onDataSetChanged, so getCount is 0 until then; it is replaced
         * wholesale there, never edited.
         */
        private List<CountDay> mCountDays = new ArrayList<>();
        /**
         * The last row returned by getViewAt; it stays null until a row is built, and the host
         * then uses its default loading view.
         */
        private RemoteViews cache;

        public ListProvider(Context context, int appWidgetId) {
            mContext = context;
            mDataLoader = new WidgetDataLoader();
            mAppWidgetId = appWidgetId;
            cache = null;
        }

        /**
         * Auto mode follows the night flag of the app's current resource configuration. Otherwise
         * only the dark key counts as dark, so light, a null mode or a null configuration all give
         * false.
         */
        private boolean isDarkMode(WidgetConfiguration configuration) {
            if (configuration != null && Themes.AutoMode.get("key").equals(configuration.getThemeMode())) {
                return (mContext.getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            }
            return configuration != null && Themes.DarkMode.get("key").equals(configuration.getThemeMode());
        }

        @Override
        public RemoteViews getLoadingView() {
            return cache;
        }

        @Override
        public int getCount() {
            return mCountDays.size();
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public long getItemId(int position) {
            // Uses the record id when the item has one; otherwise the negated position, so an item
            // at position 3 with no id gets -3. A position past the list end takes the same
            // fallback.
            CountDay order = (position < mCountDays.size()) ? mCountDays.get(position) : null;
            return (order != null && order.getId() != null) ? ((long) order.getId()) : -((long) position);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            try {
                WidgetData data = mDataLoader.getWidgetData();
                // Returning null covers missing data and a position that is stale after the list
                // shrank.
                if (data == null || mCountDays.size() <= position) return null;
                CountDay countDay = mCountDays.get(position);
                WidgetConfiguration configuration = WidgetDataLoader.getWidgetConfiguration(
                        mContext, mAppWidgetId
                );
                // Stays null when no theme key is stored; the null is still passed to setTheme and
                // to render.
                Map<String, String> configurationTheme = null;
                if (configuration != null && configuration.getThemeKey() != null) {
                    configurationTheme = Themes.ThemeMap.get(configuration.getThemeKey());
                }
                // The style from the shared data gets this widget's theme before the row is drawn.
                Style style = data.getStyle();
                style.setTheme(configurationTheme);
                cache = render(countDay, configuration, style, configurationTheme);
                return cache;
            } catch (Exception e) {
                Log.e("DaysWidget", "getViewAt error", e);
                return null;
            }
        }

        /**
         * Items that are null or have no id get the blank item layout instead of a full row.
         */
        RemoteViews render(CountDay countDay, WidgetConfiguration configuration,
                           Style style, Map<String, String> configurationTheme) {
            if (countDay != null && countDay.getId() != null) {
                RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_newlist_item);
                boolean isTransparent = configuration != null && Themes.TransparentType.get("key").equals(configuration.getThemeType());
                boolean isDarkMode = isDarkMode(configuration);

                // The item's colour set is looked up by its colour key. When none is found, the
                // fixed fallback strings are used for c20, c40 and c60, and the dot and icon
                // background are left untinted below.
                CountDayColor countDayColor = style.getCountDayColors().get(countDay.getColorKey());
                int c20 = Color.parseColor(countDayColor != null ? countDayColor.getC20() : "#ffffff");
                int c40 = Color.parseColor(countDayColor != null ? countDayColor.getC40() : "#DCE3EC");
                int c60 = Color.parseColor(countDayColor != null ? countDayColor.getC60() : "#ffffff");
                // The background and border start as c20 and c40; only the light solid branch
                // keeps them.
                int bg = c20;
                int bgBorder = c40;
                int itemName;
                int itemDate;
                int iconBackground;
                int iconBackgroundBorder;
                // Four cases are possible: dark with transparent, dark with solid, light with
                // transparent, and light with solid. In each case the four colours below are
                // assigned, then used for tinting and text.
                if (isDarkMode) {
                    if (isTransparent) {
                        // Alpha 26 of 255 is about 10% of the item colour, blended over a fixed
                        // translucent base.
                        int cC60 = Color.argb(26, Color.red(c60), Color.green(c60), Color.blue(c60));
                        bg = Color.parseColor("#0D000000");
                        bg = WidgetHelper.blendColors(bg, cC60);
                        bgBorder = Color.parseColor("#00ffffff");
                        itemName = Color.parseColor("#3C485B");
                        itemDate = Color.parseColor("#3C485B");
                        // Alpha 128 puts c40 at about 50%; the solid dark branch below uses 102,
                        // about 40%.
                        iconBackground = Color.argb(128, Color.red(c40), Color.green(c40), Color.blue(c40));
                        iconBackgroundBorder = Color.parseColor("#00ffffff");
                    } else {
                        bg = Color.parseColor("#99000000");
                        bg = WidgetHelper.blendColors(bg, c60);
                        bgBorder = Color.parseColor("#00ffffff");
                        itemName = Color.parseColor("#CCCCCC");
                        itemDate = Color.parseColor("#CCCCCC");
                        iconBackground = Color.argb(102, Color.red(c40), Color.green(c40), Color.blue(c40));
                        iconBackgroundBorder = Color.parseColor("#00ffffff");
                    }
                } else if (isTransparent) {
                    bg = Color.argb(26, Color.red(c20), Color.green(c20), Color.blue(c20));
                    bgBorder = Color.argb(26, Color.red(c40), Color.green(c40), Color.blue(c40));
                    itemName = Color.parseColor("#FFFFFF");
                    itemDate = Color.parseColor("#FFFFFF");
                    iconBackground = Color.parseColor("#FFFFFF");
                    // White is rebuilt with alpha 77, about 30%, keeping its RGB.
                    iconBackground = Color.argb(77, Color.red(iconBackground), Color.green(iconBackground), Color.blue(iconBackground));
                    iconBackgroundBorder = Color.parseColor("#00ffffff");
                } else {
                    itemName = Color.parseColor("#3C485B");
                    itemDate = Color.parseColor("#8691A7");
                    iconBackground = Color.parseColor("#FFFFFF");
                    iconBackgroundBorder = c40;
                }
                WidgetHelper.tintColor(rv, R.id.background, bg);
                WidgetHelper.tintColor(rv, R.id.background_border, bgBorder);

                if (countDayColor != null) {
                    WidgetHelper.tintColor(rv, R.id.dot, c60);
                    WidgetHelper.tintColor(rv, R.id.icon_background_border, iconBackgroundBorder);
                    WidgetHelper.tintColor(rv, R.id.icon_background, iconBackground);
                }

                // Without an icon the layout's own image is left in place.
                if (countDay.getIcon() != null) {
                    rv.setImageViewResource(R.id.icon, WidgetHelper.loadResource(mContext, countDay.getIcon()));
                }

                // One instant serves both delta calls, so the remaining and elapsed values agree.
                Date now = new Date();
                String name = countDay.getNameString();
                rv.setTextColor(R.id.name, itemName);
                rv.setTextColor(R.id.date, itemDate);
                rv.setCharSequence(R.id.name, "setText", name);
                rv.setCharSequence(R.id.date, "setText", SolarLunar.date2name(
                        false,
                        countDay.getTargetTime() != null ? new Date(countDay.getTargetTime()) : null
                ));
                // A one-element result fills only the today view. A three-element result fills the
                // prefix, count and suffix, with the count in the stronger name colour. A null
                // result hides both views.
                String[] delta = countDay.getDeltaString(countDay.getDelta(now),
                        countDay.getAlreadyDeltas(now));
                String already = countDay.getTargetAlreadyString();
                if (delta != null) {
                    if (delta.length == 1) {
                        rv.setViewVisibility(R.id.today, View.VISIBLE);
                        rv.setViewVisibility(R.id.delta, View.GONE);
                        rv.setTextColor(R.id.today_text, itemName);
                        rv.setCharSequence(R.id.today_text, "setText", delta[0]);
                    } else {
                        rv.setViewVisibility(R.id.today, View.GONE);
                        rv.setViewVisibility(R.id.delta, View.VISIBLE);
                        rv.setTextColor(R.id.delta_prefix, itemDate);
                        rv.setTextColor(R.id.delta_count, itemName);
                        rv.setTextColor(R.id.delta_suffix, itemDate);
                        rv.setCharSequence(R.id.delta_prefix, "setText", delta[0]);
                        rv.setCharSequence(R.id.delta_count, "setText", delta[1]);
                        rv.setCharSequence(R.id.delta_suffix, "setText", delta[2]);
                    }
                } else {
                    rv.setViewVisibility(R.id.today, View.GONE);
                    rv.setViewVisibility(R.id.delta, View.GONE);
                }
                // The "already" line is hidden on the today case or when there is no text for it.
                if ((delta != null && delta.length == 1) || already == null) {
                    rv.setViewVisibility(R.id.already, View.GONE);
                } else {
                    rv.setViewVisibility(R.id.already, View.VISIBLE);
                    rv.setTextColor(R.id.already_text, itemDate);
                    rv.setCharSequence(R.id.already_text, "setText", already);
                }


                // The record key goes both into the URI query and into the extras. The host merges
                // this fill-in intent into the collection's pending-intent template when the row
                // is tapped.
                Intent countDetail = new Intent(mContext, MainActivity.class);
                countDetail.setAction(Intent.ACTION_VIEW);
                countDetail.setData(Uri.parse(String.format("widget://countDay?recordKey=%s", countDay.getRecordKey())));
                Bundle countDetailBundle = new Bundle();
                countDetailBundle.putString("recordKey", countDay.getRecordKey());
                countDetail.putExtras(countDetailBundle);
                rv.setOnClickFillInIntent(R.id.item, countDetail);

                return rv;
            } else {
                return new RemoteViews(mContext.getPackageName(), R.layout.widget_blank_item);
            }
        }

        @Override
        public void onCreate() {
            Log.d("DaysWidget", "onCreate");
        }

        /**
         * Clearing the loader before loading makes each refresh read fresh stored data. A null
         * configuration or a null label both select the "" group. When data is null the method
         * returns early and the previous list is kept.
         */
        @Override
        public void onDataSetChanged() {
            Log.d("DaysWidget", "onDataSetChanged");
            mDataLoader.clear();
            mDataLoader.loadData(mContext);
            WidgetData data = mDataLoader.getWidgetData();
            WidgetConfiguration configuration = WidgetDataLoader.getWidgetConfiguration(
                    mContext, mAppWidgetId);
            if (data == null) return;
            TreeMap<String, List<CountDay>> labelGroupDays = data.getCountDayLabelGroups();
            String label = configuration != null ? configuration.getLabel() : "";
            this.mCountDays = data.sortByGroup(labelGroupDays.get(label != null ? label : ""), true, true);
        }

        @Override
        public void onDestroy() {
            Log.d("DaysWidget", "onDestroy");
        }
    }

}
