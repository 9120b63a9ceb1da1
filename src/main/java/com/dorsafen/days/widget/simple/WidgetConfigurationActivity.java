/*
 * Lets the user set up one home-screen widget instance in two tabs. The first tab picks which
 * countdown record the widget shows, or one of the "top" and "near" special entries; the second
 * picks a theme type and color. The choices live in mCountDay, mThemeType and mThemeKey, which
 * updateDefault seeds from any saved configuration. Click handlers change those fields and call
 * renderBody to redraw, while a tab change calls render, which re-inflates the whole layout.
 * onDone writes the fields into the widget's WidgetConfiguration, reloads widget timelines and
 * returns the id with RESULT_OK; any other exit keeps RESULT_CANCELED.
 */
package com.dorsafen.days.widget.simple;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WidgetConfigurationActivity extends Activity {

    /**
     * Loaded once in onCreate. Its widget data supplies the record list, the record colors and the
     * VIP flag, and it may be null, so readers check it before use.
     */
    private final WidgetDataLoader mDataLoader = new WidgetDataLoader();
    /**
     * Read from the launch intent's extras; if the intent carries no extras, this value is kept.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * 0 is the record-list tab and 1 the style tab; renderTabs and renderBody branch on exactly
     * these two values.
     */
    private int mTab = 0;
    /**
     * Record key of the chosen row. While it is null, no row in the list shows as selected.
     */
    private String mCountDay = null;
    /**
     * Used when no saved configuration exists.
     */
    private String mThemeType = Themes.SolidType.get("key");
    private String mThemeKey = Themes.Purple.get("key");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that a back press, an early finish or a failed save reports cancellation to
        // the widget host; only onDone replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
        mDataLoader.loadData(this);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // An id extra that is absent or invalid closes the activity.
            if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
            }
        }
        // Must run before render so the first draw already shows the saved selections.
        updateDefault();
        render();
    }

    private void updateDefault() {
        // Returns null when nothing was saved for this id, which leaves the field defaults in
        // place.
        WidgetConfiguration config = WidgetDataLoader.getWidgetConfiguration(
                this, mAppWidgetId);
        if (config != null) {
            mCountDay = config.getRecordKey();
            mThemeType = config.getThemeType();
            // The saved theme key is adopted only if ThemeMap still knows it, so a null or unknown
            // key keeps the Purple default. Theme type and record key are copied as stored, even
            // when null.
            String key = config.getThemeKey();
            if (key != null) {
                Map<String, String> item = Themes.ThemeMap.get(key);
                if (item != null) {
                    mThemeKey = item.get("key");
                }
            }
        }
    }

    private void goVip() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("widget://vip"));
        startActivity(intent);
    }

    private void render() {
        // Re-inflating drops every view, including the list adapter, so renderCountDayList
        // rebuilds the list after each tab switch.
        setContentView(R.layout.widget_configuration);
        // Tapping the outer area closes without saving, yet onDone(false) still returns RESULT_OK.
        findViewById(R.id.configuration).setOnClickListener(v -> onDone(false));
        // The empty listener makes the card consume its own taps, so they don't fall through to
        // the outer area and close the screen.
        findViewById(R.id.configuration_card).setOnClickListener(v -> {});
        renderTabs();
        renderBody();
    }

    private void renderTabs() {
        TextView days = findViewById(R.id.tab_days);
        // Both tabs start in one color. The branch below recolors only the current tab and points
        // the action button either to the style tab or to saving.
        days.setTextColor(Color.parseColor("#8293AE"));
        days.setOnClickListener(v -> onTabClick(0));

        TextView style = findViewById(R.id.tab_style);
        style.setTextColor(Color.parseColor("#8293AE"));
        style.setOnClickListener(v -> onTabClick(1));
        if (mTab == 0) {
            days.setTextColor(Color.parseColor("#3C485B"));
            ((TextView) findViewById(R.id.action_text)).setText("下一步");
            findViewById(R.id.action).setOnClickListener(v -> onTabClick(1));
        } else if (mTab == 1) {
            style.setTextColor(Color.parseColor("#3C485B"));
            ((TextView) findViewById(R.id.action_text)).setText("确定");
            findViewById(R.id.action).setOnClickListener(v -> onDone(true));
        }
    }

    private void renderBody() {
        // Only one section is visible at a time because mTab is 0 or 1. Each call redraws the
        // selection state without re-inflating the layout.
        renderCountDayList(this.mTab == 0);
        renderStyles(this.mTab == 1);
    }

    private void renderCountDayList(boolean visibility) {
        ListView listView = findViewById(R.id.list);
        if (visibility) {
            listView.setVisibility(View.VISIBLE);
            // The adapter survives renderBody calls, so a click only needs invalidateViews to
            // refresh the selection icons. The adapter is rebuilt only after render has
            // re-inflated the layout.
            if (listView.getAdapter() == null) {
                List<CountDay> data = new ArrayList<>();
                if (mDataLoader.getWidgetData() != null) {
                    data = mDataLoader.getWidgetData().sortByGroup(null, true, true);
                }
                // Inserting at index 0 three times yields top, near, a null placeholder, then the
                // sorted records; two records give five rows. The null row renders as a blank
                // item.
                data.add(0, null);
                data.add(0, new CountDay("near"));
                data.add(0, new CountDay("top"));
                listView.setAdapter(new CountDayAdapter(this, this, data));
            } else {
                listView.invalidateViews();
            }
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    private void renderStyles(boolean visibility) {
        // Without loaded data the user counts as non-VIP.
        boolean vip = mDataLoader.getWidgetData() != null && mDataLoader.getWidgetData().getIsVip();
        LinearLayout styles = findViewById(R.id.styles);
        if (visibility) {
            styles.setVisibility(View.VISIBLE);
            findViewById(R.id.solid).setOnClickListener(v -> onThemeTypeClick(Themes.SolidType));
            findViewById(R.id.transparent).setOnClickListener(v -> onThemeTypeClick(Themes.TransparentType));
            // The white color is offered only with the transparent type. With the solid type,
            // white is hidden and the transparent option shows a lock for non-VIP users.
            if (Themes.TransparentType.get("key").equals(mThemeType)) {
                ((ImageView) findViewById(R.id.solid_icon)).setImageResource(R.drawable.widget_unselected);
                ((ImageView) findViewById(R.id.transparent_icon)).setImageResource(R.drawable.widget_selected);
                findViewById(R.id.white).setVisibility(View.VISIBLE);
            } else {
                ((ImageView) findViewById(R.id.solid_icon)).setImageResource(R.drawable.widget_selected);
                ((ImageView) findViewById(R.id.transparent_icon)).setImageResource(vip ? R.drawable.widget_unselected : R.drawable.lock);
                findViewById(R.id.white).setVisibility(View.GONE);
            }
            // Each color tile gets its click handler here. The icons set below show selected when
            // the tile's key equals mThemeKey; otherwise they show unselected if the user is VIP
            // or the theme's vip value isn't "true", and a lock in the remaining case. For
            // example, a non-VIP user sees a lock on every unselected theme marked vip.
            findViewById(R.id.black).setOnClickListener(v -> onThemeKeyClick(Themes.Black));
            findViewById(R.id.white).setOnClickListener(v -> onThemeKeyClick(Themes.White));
            findViewById(R.id.purple).setOnClickListener(v -> onThemeKeyClick(Themes.Purple));
            findViewById(R.id.ocean).setOnClickListener(v -> onThemeKeyClick(Themes.Ocean));
            findViewById(R.id.blue).setOnClickListener(v -> onThemeKeyClick(Themes.Blue));
            findViewById(R.id.green).setOnClickListener(v -> onThemeKeyClick(Themes.Green));
            findViewById(R.id.capri).setOnClickListener(v -> onThemeKeyClick(Themes.Capri));
            findViewById(R.id.pink).setOnClickListener(v -> onThemeKeyClick(Themes.Pink));

            ((ImageView) findViewById(R.id.black_icon)).setImageResource(Themes.Black.get("key").equals(mThemeKey) ? R.drawable.widget_selected : vip || !"true".equals(Themes.Black.get("vip")) ? R.drawable.widget_unselected : R.drawable.lock);
            ((ImageView) findViewById(R.id.white_icon)).setImageResource(Themes.White.get("key").equals(mThemeKey) ? R.drawable.widget_selected : vip || !"true".equals(Themes.White.get("vip")) ? R.drawable.widget_unselected : R.drawable.lock);
            ((ImageView) findViewById(R.id.purple_icon)).setImageResource(Themes.Purple.get("key").equals(mThemeKey) ? R.drawable.widget_selected : vip || !"true".equals(Themes.Purple.get("vip")) ? R.drawable.widget_unselected : R.drawable.lock);
            ((ImageView) findViewById(R.id.ocean_icon)).setImageResource(Themes.Ocean.get("key").equals(mThemeKey) ? R.drawable.widget_selected : vip || !"true".equals(Themes.Ocean.get("vip")) ? R.drawable.widget_unselected : R.drawable.lock);
            ((ImageView) findViewById(R.id.blue_icon)).setImageResource(Themes.Blue.get("key").equals(mThemeKey) ? R.drawable.widget_selected : vip || !"true".equals(Themes.Blue.get("vip")) ? R.drawable.widget_unselected : R.drawable.lock);
            ((ImageView) findViewById(R.id.green_icon)).setImageResource(Themes.Green.get("key").equals(mThemeKey) ? R.drawable.widget_selected : vip || !"true".equals(Themes.Green.get("vip")) ? R.drawable.widget_unselected : R.drawable.lock);
            ((ImageView) findViewById(R.id.capri_icon)).setImageResource(Themes.Capri.get("key").equals(mThemeKey) ? R.drawable.widget_selected : vip || !"true".equals(Themes.Capri.get("vip")) ? R.drawable.widget_unselected : R.drawable.lock);
            ((ImageView) findViewById(R.id.pink_icon)).setImageResource(Themes.Pink.get("key").equals(mThemeKey) ? R.drawable.widget_selected : vip || !"true".equals(Themes.Pink.get("vip")) ? R.drawable.widget_unselected : R.drawable.lock);

            // The VIP banner shows only for non-VIP users.
            findViewById(R.id.vip).setVisibility(vip ? View.GONE : View.VISIBLE);
            findViewById(R.id.vip).setOnClickListener(v -> goVip());
        } else {
            styles.setVisibility(View.GONE);
        }
    }

    private void onTabClick(int tab) {
        // Calls render rather than renderBody because the tab colors and the action button's label
        // and handler must change too.
        mTab = tab;
        render();
    }

    private void onCountDayClick(CountDay day) {
        // Only the selection changes, so renderBody keeps the existing adapter and just
        // invalidates its rows.
        mCountDay = day.getRecordKey();
        renderBody();
    }

    private void onThemeTypeClick(Map<String, String> style) {
        boolean vip = mDataLoader.getWidgetData() != null && mDataLoader.getWidgetData().getIsVip();
        // A non-VIP user who picks a type marked vip is sent to the VIP screen, and no field
        // changes.
        if (!vip && "true".equals(style.get("vip"))) {
            goVip();
            return;
        }

        // White exists only with the transparent type, so switching back to solid swaps a white
        // choice to black; otherwise the chosen key would name a hidden tile.
        if (Themes.SolidType.equals(style) && Themes.White.get("key").equals(mThemeKey)) {
            mThemeKey = Themes.Black.get("key");
        }
        mThemeType = style.get("key");
        renderBody();
    }

    private void onThemeKeyClick(Map<String, String> style) {
        boolean vip = mDataLoader.getWidgetData() != null && mDataLoader.getWidgetData().getIsVip();
        // Same VIP gate as for theme types: a locked color opens the VIP screen instead of being
        // selected.
        if (!vip && "true".equals(style.get("vip"))) {
            goVip();
            return;
        }
        mThemeKey = style.get("key");
        renderBody();
    }

    /**
     * save is true only from the style tab's action button; false comes from tapping the outer
     * area.
     */
    private void onDone(boolean save) {
        if (save) {
            // Starts from the stored configuration, so any fields this screen doesn't set keep
            // their saved values.
            WidgetConfiguration config = WidgetDataLoader.getWidgetConfiguration(
                    this, mAppWidgetId);
            if (config == null) {
                config = new WidgetConfiguration();
            }
            config.setRecordKey(mCountDay);
            config.setThemeType(mThemeType);
            config.setThemeKey(mThemeKey);
            // A failed save finishes before setResult is reached, so the host still gets the
            // RESULT_CANCELED set in onCreate.
            if (!WidgetDataLoader.saveWidgetConfiguration(this, mAppWidgetId, config)) {
                finish();
                return;
            }
        }
        // Runs after a save and after an unsaved close alike, so every widget redraws with the
        // current stored configuration.
        WidgetHelper.reloadAllTimelines(this);
        Intent resultValue = new Intent();
        // The widget host expects the configured id back in the result extras.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    /**
     * Renders the mixed list of special "top" and "near" rows, the blank placeholder and one row
     * per record. Tapping any non-blank row passes its CountDay to onCountDayClick.
     */
    public class CountDayAdapter extends ArrayAdapter<CountDay> {

        private final WidgetConfigurationActivity mActivity;

        public CountDayAdapter(Context context, WidgetConfigurationActivity activity, List<CountDay> objects) {
            // Resource id 0 because getView inflates its own layout for every row type.
            super(context, 0, objects);
            mActivity = activity;
        }

        @Override
        public int getItemViewType(int position) {
            // Types must stay within 0 to getViewTypeCount() minus 1: 2 for the special rows, 1
            // for records with an id, and 0 for the null placeholder and records without an id.
            // ListView recycles views only within a type, so a type-1 convertView is always a
            // record layout.
            CountDay countDay = getItem(position);
            if (countDay != null && ("top".equals(countDay.getRecordKey()) || "near".equals(countDay.getRecordKey()))) {
                return 2;
            }
            if (countDay != null && countDay.getId() != null) {
                return 1;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // One timestamp per row, so the delta and the already deltas are computed against the
            // same instant.
            Date now = new Date();
            CountDay countDay = getItem(position);
            if (countDay != null) {
                // Special rows always inflate a fresh view and ignore convertView. Their label is
                // drawn as a bitmap by WidgetHelper.textBitMap, and their icon is selected when
                // "top" equals mCountDay.
                if ("top".equals(countDay.getRecordKey())) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    convertView = inflater.inflate(R.layout.widget_configuration_special_item, parent, false);
                    ((ImageView) convertView.findViewById(R.id.selected_icon)).setImageResource(!countDay.getRecordKey().equals(mActivity.mCountDay) ? R.drawable.widget_unselected : R.drawable.widget_selected);
                    ((ImageView) convertView.findViewById(R.id.name)).setImageBitmap(WidgetHelper.textBitMap(getContext(), "# 总显示列表第一个日子 (含置顶) #", null, 14, Color.parseColor("#3C485B"), 0));
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCountDayClick(countDay);
                        }
                    });
                    return convertView;
                }
                // Built the same way as the top row, with its own label; it is selected when
                // mCountDay is "near".
                if ("near".equals(countDay.getRecordKey())) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    convertView = inflater.inflate(R.layout.widget_configuration_special_item, parent, false);
                    ((ImageView) convertView.findViewById(R.id.selected_icon)).setImageResource(!countDay.getRecordKey().equals(mActivity.mCountDay) ? R.drawable.widget_unselected : R.drawable.widget_selected);
                    ((ImageView) convertView.findViewById(R.id.name)).setImageBitmap(WidgetHelper.textBitMap(getContext(), "# 总显示最临近的一个日子 #", null, 14, Color.parseColor("#3C485B"), 0));
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCountDayClick(countDay);
                        }
                    });
                    return convertView;
                }
            }
            // Record rows reuse convertView, so every field below is set on each path, including
            // clearing the icon and the tint, to keep values from leaking over from the previous
            // record.
            if (countDay != null && countDay.getId() != null) {
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    convertView = inflater.inflate(R.layout.widget_configuration_item, parent, false);
                }

                ((ImageView) convertView.findViewById(R.id.selected_icon)).setImageResource(!countDay.getRecordKey().equals(mActivity.mCountDay) ? R.drawable.widget_unselected : R.drawable.widget_selected);

                // Rows with an id come only from getWidgetData(), so it is non-null here. An
                // unknown color key clears the tint the view already had.
                CountDayColor colorInfo = mDataLoader.getWidgetData().getStyle().getCountDayColors().get(countDay.getColorKey());
                if (colorInfo != null) {
                    WidgetHelper.tintColor(convertView.findViewById(R.id.icon_background_border), Color.parseColor(colorInfo.getC40()));
                    WidgetHelper.tintColor(convertView.findViewById(R.id.icon_background), Color.parseColor(colorInfo.getC20()));
                } else {
                    ((ImageView) convertView.findViewById(R.id.icon_background_border)).clearColorFilter();
                    ((ImageView) convertView.findViewById(R.id.icon_background)).clearColorFilter();
                }
                if (countDay.getIcon() != null) {
                    ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(WidgetHelper.loadResource(getContext(), countDay.getIcon()));
                } else {
                    ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(null);
                }
                // The delta and getAlreadyDeltas(now) together decide the text. getDeltaString
                // returns null (both views hidden), one string (the today view) or prefix, count
                // and suffix (the delta view).
                int delta = countDay.getDelta(now);
                String name = countDay.getNameString();
                ((TextView) convertView.findViewById(R.id.name)).setText(name);
                Date targetTime = countDay.getTargetTime() != null ? new Date(countDay.getTargetTime()) : null;
                ((TextView) convertView.findViewById(R.id.date)).setText(SolarLunar.date2name(false, targetTime));
                String[] dayString = countDay.getDeltaString(delta, countDay.getAlreadyDeltas(now));
                String alreadyString = countDay.getTargetAlreadyString();
                if (dayString != null) {
                    if (dayString.length == 1) {
                        convertView.findViewById(R.id.today).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.delta).setVisibility(View.GONE);
                        ((TextView) convertView.findViewById(R.id.today_text)).setText(dayString[0]);
                    } else {
                        convertView.findViewById(R.id.today).setVisibility(View.GONE);
                        convertView.findViewById(R.id.delta).setVisibility(View.VISIBLE);
                        ((TextView) convertView.findViewById(R.id.delta_prefix)).setText(dayString[0]);
                        ((TextView) convertView.findViewById(R.id.delta_count)).setText(dayString[1]);
                        ((TextView) convertView.findViewById(R.id.delta_suffix)).setText(dayString[2]);
                    }
                } else {
                    convertView.findViewById(R.id.today).setVisibility(View.GONE);
                    convertView.findViewById(R.id.delta).setVisibility(View.GONE);
                }
                // Reads as (a single-string result) OR (no already string). The already line is
                // hidden on the today layout or when there is nothing to show, so a null dayString
                // with a non-null alreadyString still shows it.
                if (dayString != null && dayString.length == 1 || alreadyString == null) {
                    convertView.findViewById(R.id.already).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.already).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.already_text)).setText(alreadyString);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCountDayClick(countDay);
                    }
                });
            } else if (convertView == null) {
                // Null placeholders and records without an id get the blank layout; a recycled
                // type-0 view is already blank and is returned as is.
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.widget_blank_item, parent, false);
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType returns.
            return 3;
        }

    }

}
