/*
 * Lets the user pick a visual style for one placed list widget and saves it for that widget.
 * onCreate reads the widget id, loads the shared widget data (used only for the VIP flag) and any
 * stored configuration, then draws the panel. The chosen theme type and mode live in two fields.
 * Each tap updates a field and redraws the style panel from it. Confirming writes both fields into
 * the widget's stored configuration, asks NewListWidgetProvider to refresh the widget, and returns
 * RESULT_OK carrying the widget id.
 */
package com.dorsafen.days.widget.newlist;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsafen.days.MainActivity;
import com.dorsafen.days.R;
import com.dorsafen.days.widget.WidgetDataLoader;
import com.dorsafen.days.widget.data.Themes;
import com.dorsafen.days.widget.data.WidgetConfiguration;

import java.util.ArrayList;
import java.util.Map;

public class NewListWidgetConfigurationActivity extends Activity {

    /**
     * Filled once in onCreate; renderStyles and onThemeTypeClick read its VIP flag from it.
     */
    private final WidgetDataLoader mDataLoader = new WidgetDataLoader();

    /**
     * Remains INVALID_APPWIDGET_ID when the launching intent carries no extras at all.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * 0 is the days tab and 1 the style tab; starting at 1 makes the action button confirm and
     * save on the first render.
     */
    private int mTab = 1;
    /**
     * Defaults for type and mode, kept when no configuration is stored for this widget.
     */
    private String mThemeType = Themes.SolidType.get("key");
    private String mThemeMode = Themes.LightMode.get("key");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        // Loaded before render so renderStyles can decide between the lock and the unselected
        // icon.
        mDataLoader.loadData(this);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // If they gave us an intent without the widget id, just bail.
            if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
            }
        }

        // Stored values must replace the defaults before the first render, or the selected icons
        // would show the defaults.
        updateDefault();
        render();
    }

    /**
     * Copies the stored type and mode into the fields. A null stored mode falls back to light, but
     * a null stored type stays null, which renderStyles shows as solid because only the
     * transparent key selects transparent.
     */
    private void updateDefault() {
        WidgetConfiguration configuration = WidgetDataLoader.getWidgetConfiguration(this, mAppWidgetId);
        if (configuration != null) {
            mThemeType = configuration.getThemeType();
            mThemeMode = configuration.getThemeMode();
            if (mThemeMode == null) mThemeMode = Themes.LightMode.get("key");
        }
    }

    private void goVip() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("widget://vip"));
        startActivity(intent);
    }

    /**
     * Rebuilds the whole content view, so every listener is attached again after each call. A tap
     * on the outer view closes through onDone(false), which skips saving but still refreshes the
     * widget and returns RESULT_OK. The empty listener on the card consumes taps inside it, so
     * they never reach that outer handler.
     */
    private void render() {
        setContentView(R.layout.widget_configuration_new);
        findViewById(R.id.configuration).setOnClickListener(v -> onDone(false));
        findViewById(R.id.configuration_card).setOnClickListener(v -> {
        });
        renderTabs();
        renderBody();
    }

    /**
     * Both tabs first get the inactive colour and the current tab is then recoloured. The days tab
     * and its separator are hidden, so only the style tab is visible. The action button advances
     * to tab 1 on tab 0 and saves through onDone(true) on tab 1.
     */
    private void renderTabs() {
        TextView tabDays = findViewById(R.id.tab_days);
        tabDays.setTextColor(Color.parseColor("#8293AE"));
        tabDays.setOnClickListener(v -> onTabClick(0));
        tabDays.setVisibility(View.GONE);
        findViewById(R.id.tab_separator).setVisibility(View.GONE);
        TextView tabStyle = findViewById(R.id.tab_style);
        tabStyle.setTextColor(Color.parseColor("#8293AE"));
        tabStyle.setOnClickListener(v -> onTabClick(1));
        if (mTab == 0) {
            tabDays.setTextColor(Color.parseColor("#3C485B"));
            ((TextView) findViewById(R.id.action_text)).setText("下一步");
            findViewById(R.id.action).setOnClickListener(v -> onTabClick(1));
        } else if (mTab == 1) {
            tabStyle.setTextColor(Color.parseColor("#3C485B"));
            ((TextView) findViewById(R.id.action_text)).setText("确定");
            findViewById(R.id.action).setOnClickListener(v -> onDone(true));
        }
    }

    /**
     * Used after each selection instead of render, so the tabs and the listeners set in render
     * stay as they are.
     */
    private void renderBody() {
        findViewById(R.id.list).setVisibility(View.GONE);
        renderStyles(true);
    }

    private void renderStyles(boolean visible) {
        // Missing widget data counts as non-VIP.
        boolean isVip = mDataLoader.getWidgetData() != null && mDataLoader.getWidgetData().getIsVip();
        LinearLayout styles = findViewById(R.id.styles);
        if (visible) {
            styles.setVisibility(View.VISIBLE);
            LinearLayout solid = findViewById(R.id.solid);
            solid.setOnClickListener(v -> onThemeTypeClick(Themes.SolidType));
            LinearLayout transparent = findViewById(R.id.transparent);
            transparent.setOnClickListener(v -> onThemeTypeClick(Themes.TransparentType));
            // Only an exact transparent key marks transparent as selected. Otherwise solid is
            // marked, and a non-VIP user sees the lock on transparent instead of an empty circle.
            if (Themes.TransparentType.get("key").equals(mThemeType)) {
                ((ImageView) findViewById(R.id.solid_icon)).setImageResource(
                        R.drawable.widget_unselected
                );
                ((ImageView) findViewById(R.id.transparent_icon)).setImageResource(
                        R.drawable.widget_selected
                );
            } else {
                ((ImageView) findViewById(R.id.solid_icon)).setImageResource(
                        R.drawable.widget_selected
                );
                ((ImageView) findViewById(R.id.transparent_icon)).setImageResource(
                        isVip ? R.drawable.widget_unselected : R.drawable.lock
                );
            }

            // Each entry pairs a (button id, icon id) pair with a mode key; the key is resolved
            // through ThemeModeMap into the map given to the click handler.
            ArrayList<Pair<Pair<Integer, Integer>, String>> themeModeData = new ArrayList<>();
            themeModeData.add(new Pair<>(
                    new Pair<>(R.id.light, R.id.light_icon),
                    Themes.LightMode.get("key")
            ));
            themeModeData.add(new Pair<>(
                    new Pair<>(R.id.dark, R.id.dark_icon),
                    Themes.DarkMode.get("key")
            ));
            themeModeData.add(new Pair<>(
                    new Pair<>(R.id.auto, R.id.auto_icon),
                    Themes.AutoMode.get("key")
            ));
            for (Pair<Pair<Integer, Integer>, String> mode : themeModeData) {
                LinearLayout button = findViewById(
                        mode.first.first
                );
                ImageView buttonImage = findViewById(
                        mode.first.second
                );
                Map<String, String> theme = Themes.ThemeModeMap.get(mode.second);
                // Entries whose views or theme map are missing are skipped, neither wired nor
                // marked.
                if (button != null && buttonImage != null && theme != null) {
                    button.setOnClickListener(v -> onThemeModeClick(theme));
                    buttonImage.setImageResource(
                            theme.get("key").equals(mThemeMode) ?
                                    R.drawable.widget_selected : R.drawable.widget_unselected
                    );
                }
            }

            // The colour label and all four colour rows are hidden, so this panel offers no colour
            // choice.
            TextView label = findViewById(R.id.color_label);
            if (label != null) label.setVisibility(View.GONE);
            ArrayList<Integer> colorRows = new ArrayList<>();
            colorRows.add(R.id.color_row_1);
            colorRows.add(R.id.color_row_2);
            colorRows.add(R.id.color_row_3);
            colorRows.add(R.id.color_row_4);
            for (Integer colorRowId : colorRows) {
                LinearLayout colorRow = findViewById(colorRowId);
                if (colorRow != null) colorRow.setVisibility(View.GONE);
            }

            // The VIP banner is shown only to non-VIP users.
            findViewById(R.id.vip).setVisibility(isVip ? View.GONE : View.VISIBLE);
            findViewById(R.id.vip).setOnClickListener(v -> goVip());
        } else {
            styles.setVisibility(View.GONE);
        }
    }

    private void onTabClick(int tab) {
        mTab = tab;
        render();
    }

    /**
     * A theme whose "vip" entry is "true" is refused to a non-VIP user: the VIP screen opens and
     * mThemeType stays unchanged. For example, a non-VIP tap on a transparent map marked
     * vip="true" only calls goVip.
     */
    private void onThemeTypeClick(Map<String, String> theme) {
        boolean isVip = mDataLoader.getWidgetData() != null && mDataLoader.getWidgetData().getIsVip();
        if (!isVip && "true".equals(theme.get("vip"))) {
            goVip();
            return;
        }
        mThemeType = theme.get("key");
        renderBody();
    }

    /**
     * Modes have no VIP check; any mode tapped is taken directly.
     */
    private void onThemeModeClick(Map<String, String> theme) {
        mThemeMode = theme.get("key");
        renderBody();
    }

    /**
     * With update true the current choice is merged into the stored configuration, or into a new
     * one if none exists. If saving fails the activity ends early, leaving the RESULT_CANCELED set
     * in onCreate, so the host drops the placement. With update false nothing is saved.
     */
    private void onDone(boolean update) {
        if (update) {
            WidgetConfiguration configuration = WidgetDataLoader.getWidgetConfiguration(this, mAppWidgetId);
            if (configuration == null) configuration = new WidgetConfiguration();
            configuration.setThemeType(mThemeType);
            configuration.setThemeMode(mThemeMode);
            if (!WidgetDataLoader.saveWidgetConfiguration(this, mAppWidgetId, configuration)) {
                finish();
                return;
            }
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // The refresh runs on a background thread inside updateAppWidget, so finish below does not
        // wait for it.
        NewListWidgetProvider.updateAppWidget(this, appWidgetManager, new int[]{mAppWidgetId});

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(Activity.RESULT_OK, resultValue);
        finish();
    }
}
