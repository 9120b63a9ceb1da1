/*
 * An activity that lets the user choose which counted day one home-screen widget shows and how it
 * is themed (type, mode and colour), and then saves that choice for the widget's id. onCreate sets
 * a cancelled result first and loads the widget data. It reads the widget id from the extras,
 * seeds the four selection fields from any saved configuration, and then draws the screen. Tab 0
 * lists days through CountDayAdapter and tab 1 shows the style buttons. Each click handler writes
 * one selection field and redraws the body. onDone copies the fields into a WidgetConfiguration,
 * saves it, reloads the widgets and returns RESULT_OK with the widget id.
 */
package com.dorsafen.days.widget.single;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsafen.days.MainActivity;
import com.dorsafen.days.R;
import com.dorsafen.days.widget.SolarLunar;
import com.dorsafen.days.widget.WidgetDataLoader;
import com.dorsafen.days.widget.WidgetHelper;
import com.dorsafen.days.widget.data.CountDay;
import com.dorsafen.days.widget.data.CountDayColor;
import com.dorsafen.days.widget.data.Themes;
import com.dorsafen.days.widget.data.WidgetConfiguration;
import com.dorsafen.days.widget.data.WidgetData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WidgetSingleConfigurationActivity extends Activity {
    /**
     * Binds the day list. The selection mark is read through mActivity.mCountDay, and the colours
     * come from the enclosing activity's mDataLoader, so both must be set before the list is
     * drawn.
     */
    public class CountDayAdapter extends ArrayAdapter<CountDay> {
        private final WidgetSingleConfigurationActivity mActivity;

        public CountDayAdapter(Context context, WidgetSingleConfigurationActivity activity, List<CountDay> days) {
            super(context, 0, days);
            mActivity = activity;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the three values returned by getItemViewType (0, 1 and 2), so the
            // ListView only hands back a recycled view to a row of the same kind.
            return 3;
        }

        // 2: special "top"/"near" entries, 1: regular days, 0: blank separator
        @Override
        public int getItemViewType(int position) {
            CountDay day = getItem(position);
            // The special keys are checked before the id, so "top" and "near" rows get type 2
            // whatever their id. The null separator item falls through to type 0.
            if (day != null && ("top".equals(day.getRecordKey()) || "near".equals(day.getRecordKey()))) {
                return 2;
            } else if (day != null && day.getId() != null) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Taken once per row, so the delta and the already-deltas below are computed against
            // the same instant.
            Date now = new Date();

            CountDay day = getItem(position);

            if (day != null && "top".equals(day.getRecordKey())) {
                // Special rows always inflate a fresh layout and ignore the recycled view. Their
                // selection mark compares the row's key, such as "top", with the activity's
                // mCountDay.
                view = LayoutInflater.from(getContext()).inflate(R.layout.widget_configuration_special_item, parent, false);
                ((ImageView)view.findViewById(R.id.selected_icon)).setImageResource(day.getRecordKey().equals(mActivity.mCountDay) ? R.drawable.widget_selected : R.drawable.widget_unselected);
                ((ImageView)view.findViewById(R.id.name)).setImageBitmap(WidgetHelper.textBitMap(getContext(), "# 总显示列表第一个日子 (含置顶) #", null, 14.0f, Color.parseColor("#3C485B"), 0));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCountDayClick(day);
                    }
                });
                return view;
            } else if (day != null && "near".equals(day.getRecordKey())) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.widget_configuration_special_item, parent, false);
                ((ImageView)view.findViewById(R.id.selected_icon)).setImageResource(day.getRecordKey().equals(mActivity.mCountDay) ? R.drawable.widget_selected : R.drawable.widget_unselected);
                ((ImageView)view.findViewById(R.id.name)).setImageBitmap(WidgetHelper.textBitMap(getContext(), "# 总显示最临近的一个日子 #", null, 14.0f, Color.parseColor("#3C485B"), 0));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCountDayClick(day);
                    }
                });
                return view;
            }

            // A recycled view here can only come from another regular row, so every field below is
            // set or cleared on each bind and no earlier day's content is left behind.
            if (day != null && day.getId() != null) {
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.widget_configuration_item, parent, false);
                }
                ((ImageView)view.findViewById(R.id.selected_icon)).setImageResource(day.getRecordKey().equals(mActivity.mCountDay) ? R.drawable.widget_selected : R.drawable.widget_unselected);

                // Regular rows are only built from the loaded widget data, so that data is present
                // whenever this branch runs.
                WidgetData widgetData = mDataLoader.getWidgetData();
                CountDayColor countDayColor = widgetData.getStyle().getCountDayColors().get(day.getColorKey());
                // If the colour key has no entry in the style, the tint is cleared, so a recycled
                // view drops its earlier tint.
                if (countDayColor != null) {
                    WidgetHelper.tintColor(view.findViewById(R.id.icon_background_border), Color.parseColor(countDayColor.getC40()));
                    WidgetHelper.tintColor(view.findViewById(R.id.icon_background), Color.parseColor(countDayColor.getC20()));
                } else {
                    ((ImageView)view.findViewById(R.id.icon_background_border)).clearColorFilter();
                    ((ImageView)view.findViewById(R.id.icon_background)).clearColorFilter();
                }

                // A null icon also clears the recycled view's earlier image.
                if (day.getIcon() != null) {
                    ((ImageView)view.findViewById(R.id.icon)).setImageResource(WidgetHelper.loadResource(getContext(), day.getIcon()));
                } else {
                    ((ImageView)view.findViewById(R.id.icon)).setImageDrawable(null);
                }

                int delta = day.getDelta(now);

                String name = day.getNameString();

                ((TextView)view.findViewById(R.id.name)).setText(name);
                ((TextView)view.findViewById(R.id.date)).setText(SolarLunar.date2name(false, day.getTargetTime() != null ? new Date(day.getTargetTime()) : null));

                // The result drives three layouts. Null hides both the today and delta parts. One
                // element is shown as the single today text. Otherwise elements 0, 1 and 2 fill
                // the prefix, count and suffix.
                String[] deltaString = day.getDeltaString(delta, day.getAlreadyDeltas(now));
                String targetAlreadyString = day.getTargetAlreadyString();

                if (deltaString != null) {
                    if (deltaString.length == 1) {
                        view.findViewById(R.id.today).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.delta).setVisibility(View.GONE);

                        ((TextView)view.findViewById(R.id.today_text)).setText(deltaString[0]);
                    } else {
                        view.findViewById(R.id.today).setVisibility(View.GONE);
                        view.findViewById(R.id.delta).setVisibility(View.VISIBLE);

                        ((TextView)view.findViewById(R.id.delta_prefix)).setText(deltaString[0]);
                        ((TextView)view.findViewById(R.id.delta_count)).setText(deltaString[1]);
                        ((TextView)view.findViewById(R.id.delta_suffix)).setText(deltaString[2]);
                    }
                } else {
                    view.findViewById(R.id.today).setVisibility(View.GONE);
                    view.findViewById(R.id.delta).setVisibility(View.GONE);
                }

                // The already line is hidden when the single today text is shown or when there is
                // no already string. Otherwise it is shown with that string.
                if (((deltaString != null) && (deltaString.length == 1)) || (targetAlreadyString == null)) {
                    view.findViewById(R.id.already).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.already).setVisibility(View.VISIBLE);
                    ((TextView)view.findViewById(R.id.already_text)).setText(targetAlreadyString);
                }

                // The listener is set again on every bind, so a recycled view reports the day it
                // now shows, not the one it was first built for.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCountDayClick(day);
                    }
                });

                return view;
            }

            // Rows with no day, such as the separator inserted after the special entries, show a
            // blank item.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.widget_blank_item, parent, false);
            }

            return view;
        }
    }

    /**
     * Filled by loadData in onCreate. Both the list adapter and the style controls read from it.
     */
    private final WidgetDataLoader mDataLoader = new WidgetDataLoader();
    /**
     * Stays invalid until onCreate reads a valid id from the extras.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * 0 shows the day list and 1 shows the style controls. Only these two values are used.
     */
    private int mTab = 0;

    /**
     * Record key of the selected day. The default picks the special "top" entry.
     */
    private String mCountDay = "top";
    private String mThemeType = Themes.SolidType.get("key");
    private String mThemeMode = Themes.LightMode.get("key");
    /**
     * Null stands for the auto colour button.
     */
    private String mThemeKey = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else, so leaving through back, finishing early or a failed save
        // reports a cancel to the widget host.
        setResult(Activity.RESULT_CANCELED);

        mDataLoader.loadData(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mAppWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
            }
        }

        updateDefault();
        render();
    }

    /**
     * Fields are only overridden when a configuration was saved for this id. A null mode falls
     * back to light. The type is copied as it is, so null later shows as solid. The theme key is
     * kept only when CountDayColorMap knows it, otherwise it stays null (auto).
     */
    private void updateDefault() {
        WidgetConfiguration configuration = WidgetDataLoader.getWidgetConfiguration(this, mAppWidgetId);
        if (configuration != null) {
            mCountDay = configuration.getRecordKey();
            mThemeMode = configuration.getThemeMode();
            if (mThemeMode == null) {
                mThemeMode = Themes.LightMode.get("key");
            }
            mThemeType = configuration.getThemeType();

            String themeKey = configuration.getThemeKey();
            if (themeKey != null) {
                Map<String, String> theme = Themes.CountDayColorMap.get(themeKey);
                if (theme != null) {
                    mThemeKey = theme.get("key");
                }
            }
        }
    }

    /**
     * Opens MainActivity with a view action and a widget URI. The configuration screen itself
     * stays open.
     */
    private void goVip() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("widget://vip"));
        startActivity(intent);
    }

    private void render() {
        // This inflates a new layout each time, so the ListView starts without an adapter and the
        // day list is rebuilt when the tab changes.
        setContentView(R.layout.widget_configuration_new);

        // A tap on the outer area closes the screen without saving, but it still reloads the
        // widgets and returns RESULT_OK.
        findViewById(R.id.configuration).setOnClickListener(v -> onDone(false));
        // Swallow clicks on the card so they don't reach the dismissing background
        findViewById(R.id.configuration_card).setOnClickListener(v -> {

        });

        renderTabs();

        renderBody();
    }

    private void renderTabs() {
        final TextView tabDays = findViewById(R.id.tab_days);
        tabDays.setTextColor(Color.parseColor("#8293AE"));
        tabDays.setOnClickListener(v -> onTabClick(0));

        final TextView tabStyle = findViewById(R.id.tab_style);
        tabStyle.setTextColor(Color.parseColor("#8293AE"));
        tabStyle.setOnClickListener(v -> onTabClick(1));

        // Both tabs are first reset to the grey colour, then the active one is darkened. The
        // action button moves on to the style tab from tab 0 and saves from tab 1.
        if (mTab == 0) {
            tabDays.setTextColor(Color.parseColor("#3C485B"));

            ((TextView)findViewById(R.id.action_text)).setText("下一步");
            findViewById(R.id.action).setOnClickListener(v -> onTabClick(1));
        } else if (mTab == 1) {
            tabStyle.setTextColor(Color.parseColor("#3C485B"));

            ((TextView)findViewById(R.id.action_text)).setText("确定");
            findViewById(R.id.action).setOnClickListener(v -> onDone(true));
        }
    }

    private void renderBody() {
        // Only one of the two sections is visible, because mTab is either 0 or 1.
        renderCountDayList(mTab == 0);
        renderStyles(mTab == 1);
    }

    private void renderCountDayList(boolean visible) {
        ListView listView = findViewById(R.id.list);

        if (visible) {
            listView.setVisibility(View.VISIBLE);

            // The adapter is built once per inflated layout. Later calls only redraw the rows,
            // which updates the selection marks after a click.
            if (listView.getAdapter() == null) {
                List<CountDay> days = new ArrayList<>();
                if (mDataLoader.getWidgetData() != null) {
                    days = mDataLoader.getWidgetData().sortByGroup(null, true, true);
                }
                // Each insert goes to index 0 in reverse order. For example, [A, B] becomes [top,
                // near, null, A, B]: the two special entries, a blank separator, then the sorted
                // days.
                days.add(0, null);
                days.add(0, new CountDay("near"));
                days.add(0, new CountDay("top"));
                CountDayAdapter adapter = new CountDayAdapter(this, this, days);
                listView.setAdapter(adapter);
            } else {
                listView.invalidateViews();
            }
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    private void renderStyles(boolean visible) {
        WidgetData widgetData = mDataLoader.getWidgetData();
        // Counts as not VIP when no widget data was loaded.
        boolean isVip = (widgetData != null) && mDataLoader.getWidgetData().getIsVip();

        final LinearLayout styles = findViewById(R.id.styles);

        if (visible) {
            styles.setVisibility(View.VISIBLE);
            LinearLayout solid = findViewById(R.id.solid);
            solid.setOnClickListener(v -> {
                onThemeTypeClick(Themes.SolidType);
            });

            LinearLayout transparent = findViewById(R.id.transparent);
            transparent.setOnClickListener(v -> {
                onThemeTypeClick(Themes.TransparentType);
            });

            // Only an exact match with the transparent key selects transparent. Any other value,
            // including null, shows solid as selected, and then a non-VIP user sees a lock on the
            // transparent option.
            if (Themes.TransparentType.get("key").equals(mThemeType)) {
                ((ImageView)findViewById(R.id.solid_icon)).setImageResource(R.drawable.widget_unselected);
                ((ImageView)findViewById(R.id.transparent_icon)).setImageResource(R.drawable.widget_selected);
            } else {
                ((ImageView)findViewById(R.id.solid_icon)).setImageResource(R.drawable.widget_selected);
                ((ImageView)findViewById(R.id.transparent_icon)).setImageResource(isVip ? R.drawable.widget_unselected : R.drawable.lock);
            }

            // Each entry pairs a button id and an icon id with a mode key. A mode missing from
            // ThemeModeMap, or a view missing from the layout, is skipped and left without a
            // listener.
            ArrayList<Pair<Pair<Integer, Integer>, String>> themeModeData = new ArrayList<>();
            themeModeData.add(new Pair<>(new Pair<>(R.id.light, R.id.light_icon), Themes.LightMode.get("key")));
            themeModeData.add(new Pair<>(new Pair<>(R.id.dark, R.id.dark_icon), Themes.DarkMode.get("key")));
            themeModeData.add(new Pair<>(new Pair<>(R.id.auto, R.id.auto_icon), Themes.AutoMode.get("key")));

            for (Pair<Pair<Integer, Integer>, String> entry : themeModeData) {
                LinearLayout button = findViewById(entry.first.first);
                ImageView icon = findViewById(entry.first.second);
                String modeKey = entry.second;
                Map<String, String> theme = Themes.ThemeModeMap.get(modeKey);

                if (button != null && icon != null && theme != null) {
                    button.setOnClickListener(v -> {
                        onThemeModeClick(theme);
                    });

                    icon.setImageResource(theme.get("key").equals(mThemeMode) ? R.drawable.widget_selected : R.drawable.widget_unselected);
                }
            }

            ArrayList<Pair<Pair<Integer, Integer>, String>> themeKeyData = new ArrayList<>();
            themeKeyData.add(new Pair<>(new Pair<>(R.id.red, R.id.red_icon), Themes.CountDayRed.get("key")));
            themeKeyData.add(new Pair<>(new Pair<>(R.id.orange, R.id.orange_icon), Themes.CountDayOrange.get("key")));
            themeKeyData.add(new Pair<>(new Pair<>(R.id.yellow, R.id.yellow_icon), Themes.CountDayYellow.get("key")));
            themeKeyData.add(new Pair<>(new Pair<>(R.id.grass, R.id.grass_icon), Themes.CountDayGrass.get("key")));
            themeKeyData.add(new Pair<>(new Pair<>(R.id.green, R.id.green_icon), Themes.CountDayGreen.get("key")));
            themeKeyData.add(new Pair<>(new Pair<>(R.id.blue, R.id.blue_icon), Themes.CountDayBlue.get("key")));
            themeKeyData.add(new Pair<>(new Pair<>(R.id.purple, R.id.purple_icon), Themes.CountDayPurple.get("key")));
            themeKeyData.add(new Pair<>(new Pair<>(R.id.pink, R.id.pink_icon), Themes.CountDayPink.get("key")));
            themeKeyData.add(new Pair<>(new Pair<>(R.id.gray, R.id.gray_icon), Themes.CountDayGray.get("key")));
            themeKeyData.add(new Pair<>(new Pair<>(R.id.none, R.id.none_icon), Themes.CountDayNone.get("key")));
            // The null key marks the auto colour button. The loop below treats a failed theme
            // lookup as auto.
            themeKeyData.add(new Pair<>(new Pair<>(R.id.color_auto, R.id.color_auto_icon), null));

            for (Pair<Pair<Integer, Integer>, String> entry : themeKeyData) {
                LinearLayout button = findViewById(entry.first.first);
                ImageView icon = findViewById(entry.first.second);
                String themeKey = entry.second;
                Map<String, String> theme = Themes.CountDayColorMap.get(themeKey);

                if (button != null && icon != null) {
                    // When theme is null, the click passes null and onThemeKeyClick clears
                    // mThemeKey.
                    button.setOnClickListener(v -> {
                        onThemeKeyClick(theme);
                    });

                    if (theme != null) {
                        // A matching key shows as selected. Otherwise the icon is unselected for a
                        // VIP user or for a theme whose "vip" value is not "true", and a lock in
                        // every other case.
                        icon.setImageResource(theme.get("key").equals(mThemeKey) ? R.drawable.widget_selected : ((isVip || !"true".equals(theme.get("vip"))) ? R.drawable.widget_unselected : R.drawable.lock));
                    } else {
                        icon.setImageResource(mThemeKey == null ? R.drawable.widget_selected : R.drawable.widget_unselected);
                    }
                }
            }

            // The VIP prompt is shown only to users who are not VIP.
            findViewById(R.id.vip).setVisibility(isVip ? View.GONE : View.VISIBLE);
            findViewById(R.id.vip).setOnClickListener(v -> goVip());
        } else {
            styles.setVisibility(View.GONE);
        }
    }

    private void onTabClick(int tab) {
        mTab = tab;
        // A full render rather than renderBody, so the tab colours, the action label and its
        // listener are all rewired.
        render();
    }

    private void onCountDayClick(CountDay day) {
        mCountDay = day.getRecordKey();
        // Only the body is redrawn, so the existing adapter is reused and the rows just repaint
        // their selection marks.
        renderBody();
    }

    private void onThemeTypeClick(Map<String, String> data) {
        WidgetData widgetData = mDataLoader.getWidgetData();
        boolean isVip = (widgetData != null) && mDataLoader.getWidgetData().getIsVip();

        // A non-VIP user picking a type whose "vip" value is "true" is sent to goVip, and the
        // current type is left unchanged.
        if (!isVip && "true".equals(data.get("vip"))) {
            goVip();
            return;
        }

        mThemeType = data.get("key");
        renderBody();
    }

    private void onThemeModeClick(Map<String, String> data) {
        mThemeMode = data.get("key");
        renderBody();
    }

    private void onThemeKeyClick(Map<String, String> data) {
        // Null data comes from the auto button and clears the key. A non-null theme goes through
        // the same VIP check as the theme type.
        if (data != null) {
            WidgetData widgetData = mDataLoader.getWidgetData();
            boolean isVip = (widgetData != null) && mDataLoader.getWidgetData().getIsVip();

            if (!isVip && "true".equals(data.get("vip"))) {
                goVip();
                return;
            }

            mThemeKey = data.get("key");
        } else {
            mThemeKey = null;
        }

        renderBody();
    }

    private void onDone(boolean applyThemes) {
        if (applyThemes) {
            // A saved configuration is reused, so any other values it holds are kept. Only the day
            // and the three theme fields are overwritten.
            WidgetConfiguration configuration = WidgetDataLoader.getWidgetConfiguration(this, mAppWidgetId);
            if (configuration == null) {
                configuration = new WidgetConfiguration();
            }

            configuration.setRecordKey(mCountDay);

            configuration.setThemeType(mThemeType);
            configuration.setThemeMode(mThemeMode);
            configuration.setThemeKey(mThemeKey);

            boolean success = WidgetDataLoader.saveWidgetConfiguration(this, mAppWidgetId, configuration);
            // A failed save finishes with the cancelled result set in onCreate and skips the
            // widget reload.
            if (!success) {
                finish();
                return;
            }
        }

        // Runs on both paths, the save and the outer-area dismiss.
        WidgetHelper.reloadAllTimelines(this);

        // The host reads this result, which carries the widget id, to confirm that the widget is
        // configured.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }
}
