/*
 * Runs the setup screen for a list home-screen widget, where the user picks a solid or transparent
 * style and a colour theme before the widget is placed. The theme type and key start as defaults
 * in the constructor and are replaced by any configuration already saved for this widget id. Every
 * tap changes those two fields and redraws the style panel from them. Confirming writes them back
 * through WidgetDataLoader, refreshes the widget through ListWidgetProvider and returns RESULT_OK
 * with the widget id.
 */
package com.dorsafen.days.widget.list;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsafen.days.MainActivity;
import com.dorsafen.days.R;
import com.dorsafen.days.widget.WidgetDataLoader;
import com.dorsafen.days.widget.data.Themes;
import com.dorsafen.days.widget.data.WidgetConfiguration;
import com.dorsafen.days.widget.data.WidgetData;

import java.util.Map;

public class ListWidgetConfigurationActivity extends Activity {

    /**
     * Loaded in onCreate before any rendering, because the VIP checks in renderStyles and the
     * click handlers read its widget data.
     */
    private final WidgetDataLoader mDataLoader;
    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent has no extras at all.
     */
    private int mAppWidgetId;
    /**
     * 0 and 1 are the only values renderTabs handles; it starts at 1, so the style tab is active
     * on first render.
     */
    private int mTab;
    private String mThemeType;
    private String mThemeKey;

    public ListWidgetConfigurationActivity() {
        super();
        mDataLoader = new WidgetDataLoader();
        mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        mTab = 1;
        mThemeType = Themes.SolidType.get("key");
        mThemeKey = Themes.Purple.get("key");
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Set before anything else so that leaving the screen without reaching onDone reports a
        // cancelled configuration to the widget host.
        setResult(RESULT_CANCELED);
        mDataLoader.loadData(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
            }
        }
        // Must run after mAppWidgetId is read, since it looks up the saved configuration by that
        // id.
        updateDefault();

        render();
    }

    /**
     * Overwrites the constructor defaults with the saved configuration, if there is one. The theme
     * type is copied as stored, so a null type later renders as solid. The theme key is only taken
     * if it resolves in Themes.ThemeMap, so an unknown stored key keeps the purple default.
     */
    private void updateDefault() {
        final WidgetConfiguration configuration = WidgetDataLoader.getWidgetConfiguration(this, mAppWidgetId);
        if (configuration != null) {
            mThemeType = configuration.getThemeType();
            final String themeKey = configuration.getThemeKey();
            if (themeKey != null) {
                var theme = Themes.ThemeMap.get(themeKey);
                if (theme != null) {
                    mThemeKey = theme.get("key");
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

    /**
     * Inflates the whole layout again on each call, so every listener must be bound afresh here;
     * onTabClick relies on this to switch tabs.
     */
    private void render() {
        setContentView(R.layout.widget_configuration);

        // A tap on the outer area calls onDone(false), which refreshes the widget and returns
        // RESULT_OK without saving the current choices.
        findViewById(R.id.configuration).setOnClickListener(
                view -> onDone(false));
        // This empty listener makes the card clickable so it consumes taps on itself, and they
        // never reach the outer onDone(false) handler.
        findViewById(R.id.configuration_card).setOnClickListener(
                view -> {
                });
        renderTabs();
        renderBody();
    }

    private void renderTabs() {
        final TextView daysTabView = findViewById(R.id.tab_days);
        daysTabView.setTextColor(Color.parseColor("#8293AE"));
        daysTabView.setOnClickListener((view) -> onTabClick(0));
        // The days tab and its separator are always hidden, so only the style tab is visible.
        daysTabView.setVisibility(View.GONE);

        final View separatorView = findViewById(R.id.tab_separator);
        separatorView.setVisibility(View.GONE);

        final TextView styleTabView = findViewById(R.id.tab_style);
        styleTabView.setTextColor(Color.parseColor("#8293AE"));
        styleTabView.setOnClickListener((view) -> onTabClick(1));

        // On tab 0 the action button moves to tab 1; on tab 1 it confirms with onDone(true), which
        // saves.
        if (mTab == 0) {
            daysTabView.setTextColor(Color.parseColor("#3C485B"));

            ((TextView) findViewById(R.id.action_text)).setText("下一步");
            findViewById(R.id.action).setOnClickListener(view -> onTabClick(1));
        } else if (mTab == 1) {
            styleTabView.setTextColor(Color.parseColor("#3C485B"));

            ((TextView) findViewById(R.id.action_text)).setText("确定");
            findViewById(R.id.action).setOnClickListener(view -> onDone(true));
        }
    }


    /**
     * The list view is always hidden, and only the style panel is shown.
     */
    private void renderBody() {
        findViewById(R.id.list).setVisibility(View.GONE);
        renderStyles(true);
    }

    private void renderStyles(boolean show) {
        WidgetData widgetData = mDataLoader.getWidgetData();
        // With no widget data loaded the user counts as non-VIP, so VIP-only options show locks.
        final boolean isVip = widgetData != null && mDataLoader.getWidgetData().getIsVip();
        final LinearLayout stylesView = findViewById(R.id.styles);
        if (show){
            stylesView.setVisibility(View.VISIBLE);

            findViewById(R.id.solid).setOnClickListener(view -> onThemeTypeClick(Themes.SolidType));
            findViewById(R.id.transparent).setOnClickListener(view -> onThemeTypeClick(Themes.TransparentType));

            // In transparent mode only the black and white swatches remain, because black is never
            // hidden. In solid mode white is hidden and the six coloured swatches are shown.
            if (Themes.TransparentType.get("key").equals(mThemeType)) {
                ((ImageView)findViewById(R.id.solid_icon)).setImageResource(R.drawable.widget_unselected);
                ((ImageView)findViewById(R.id.transparent_icon)).setImageResource(R.drawable.widget_selected);
                findViewById(R.id.white).setVisibility(View.VISIBLE);

                findViewById(R.id.purple).setVisibility(View.GONE);
                findViewById(R.id.ocean).setVisibility(View.GONE);
                findViewById(R.id.blue).setVisibility(View.GONE);
                findViewById(R.id.green).setVisibility(View.GONE);
                findViewById(R.id.capri).setVisibility(View.GONE);
                findViewById(R.id.pink).setVisibility(View.GONE);
            } else {
                ((ImageView)findViewById(R.id.solid_icon)).setImageResource(R.drawable.widget_selected);
                ((ImageView)findViewById(R.id.transparent_icon)).setImageResource(isVip ? R.drawable.widget_unselected : R.drawable.lock);
                findViewById(R.id.white).setVisibility(View.GONE);

                findViewById(R.id.purple).setVisibility(View.VISIBLE);
                findViewById(R.id.ocean).setVisibility(View.VISIBLE);
                findViewById(R.id.blue).setVisibility(View.VISIBLE);
                findViewById(R.id.green).setVisibility(View.VISIBLE);
                findViewById(R.id.capri).setVisibility(View.VISIBLE);
                findViewById(R.id.pink).setVisibility(View.VISIBLE);
            }
            // Listeners are bound even on hidden swatches; visibility alone decides what can be
            // tapped.
            findViewById(R.id.black).setOnClickListener(view -> onThemeKeyClick(Themes.Black));
            findViewById(R.id.white).setOnClickListener(view -> onThemeKeyClick(Themes.White));
            findViewById(R.id.purple).setOnClickListener(view -> onThemeKeyClick(Themes.Purple));
            findViewById(R.id.ocean).setOnClickListener(view -> onThemeKeyClick(Themes.Ocean));
            findViewById(R.id.blue).setOnClickListener(view -> onThemeKeyClick(Themes.Blue));
            findViewById(R.id.green).setOnClickListener(view -> onThemeKeyClick(Themes.Green));
            findViewById(R.id.capri).setOnClickListener(view -> onThemeKeyClick(Themes.Capri));
            findViewById(R.id.pink).setOnClickListener(view -> onThemeKeyClick(Themes.Pink));

            ((ImageView)findViewById(R.id.black_icon)).setImageResource(Themes.Black.get("key").equals(mThemeKey)
                    ? R.drawable.widget_selected : !isVip && "true".equals(Themes.Black.get("vip")) ? R.drawable.lock
                    : R.drawable.widget_unselected);
            ((ImageView)findViewById(R.id.white_icon)).setImageResource(Themes.White.get("key").equals(mThemeKey)
                    ? R.drawable.widget_selected : !isVip && "true".equals(Themes.White.get("vip")) ? R.drawable.lock
                    : R.drawable.widget_unselected);
            ((ImageView)findViewById(R.id.purple_icon)).setImageResource(Themes.Purple.get("key").equals(mThemeKey)
                    ? R.drawable.widget_selected : !isVip && "true".equals(Themes.Purple.get("vip")) ? R.drawable.lock
                    : R.drawable.widget_unselected);
            ((ImageView)findViewById(R.id.ocean_icon)).setImageResource(Themes.Ocean.get("key").equals(mThemeKey)
                    ? R.drawable.widget_selected : !isVip && "true".equals(Themes.Ocean.get("vip")) ? R.drawable.lock
                    : R.drawable.widget_unselected);
            ((ImageView)findViewById(R.id.blue_icon)).setImageResource(Themes.Blue.get("key").equals(mThemeKey)
                    ? R.drawable.widget_selected : !isVip && "true".equals(Themes.Blue.get("vip")) ? R.drawable.lock
                    : R.drawable.widget_unselected);
            ((ImageView)findViewById(R.id.green_icon)).setImageResource(Themes.Green.get("key").equals(mThemeKey)
                    ? R.drawable.widget_selected : !isVip && "true".equals(Themes.Green.get("vip")) ? R.drawable.lock
                    : R.drawable.widget_unselected);
            ((ImageView)findViewById(R.id.capri_icon)).setImageResource(Themes.Capri.get("key").equals(mThemeKey)
                    ? R.drawable.widget_selected : !isVip && "true".equals(Themes.Capri.get("vip")) ? R.drawable.lock
                    : R.drawable.widget_unselected);
            ((ImageView)findViewById(R.id.pink_icon)).setImageResource(Themes.Pink.get("key").equals(mThemeKey)
                    ? R.drawable.widget_selected : !isVip && "true".equals(Themes.Pink.get("vip")) ? R.drawable.lock
                    : R.drawable.widget_unselected);

            // The VIP prompt is hidden for VIP users and otherwise opens goVip.
            findViewById(R.id.vip).setVisibility(isVip ? View.GONE : View.VISIBLE);
            findViewById(R.id.vip).setOnClickListener(view -> goVip());
        } else {
            stylesView.setVisibility(View.GONE);
        }
    }

    private void onTabClick(int tab) {
        mTab = tab;
        render();
    }

    /**
     * A VIP-only type tapped by a non-VIP user opens goVip and leaves state unchanged. Otherwise
     * the theme key is forced to one the new mode shows. Solid turns white into black, because
     * white is hidden there. Transparent turns any key other than black into black, so choosing
     * transparent from purple ends on black.
     */
    private void onThemeTypeClick(Map<String, String> themeType) {
        final boolean isVip = mDataLoader.getWidgetData() != null && mDataLoader.getWidgetData().getIsVip();
        if (!isVip && "true".equals(themeType.get("vip"))) {
            goVip();
        } else {
            if (Themes.SolidType.equals(themeType)) {
                if (Themes.White.get("key").equals(mThemeKey)) {
                    mThemeKey = Themes.Black.get("key");
                }
            }
            if (Themes.TransparentType.equals(themeType)) {
                if (!Themes.Black.get("key").equals(mThemeKey)) {
                    mThemeKey = Themes.Black.get("key");
                }
            }
            mThemeType = themeType.get("key");
            // Only the style panel is redrawn, so the tab and action-button bindings set by render
            // stay in place.
            renderBody();
        }
    }

    /**
     * Same VIP gate as onThemeTypeClick. A permitted tap stores the theme's key and redraws the
     * panel.
     */
    private void onThemeKeyClick(Map<String, String> themeKey) {
        final boolean isVip = mDataLoader.getWidgetData() != null && mDataLoader.getWidgetData().getIsVip();
        if (!isVip && "true".equals(themeKey.get("vip"))) {
            goVip();
        } else {
            mThemeKey = themeKey.get("key");
            renderBody();
        }
    }

    private void onDone(boolean result) {
        if (result) {
            // The saved configuration is reused when present, so only its theme type and key are
            // overwritten and its other fields are kept.
            var configuration = WidgetDataLoader.getWidgetConfiguration(this, mAppWidgetId);
            if (configuration == null) {
                configuration = new WidgetConfiguration();
            }
            configuration.setThemeType(mThemeType);
            configuration.setThemeKey(mThemeKey);
            // If saving fails, the activity finishes with the RESULT_CANCELED set in onCreate and
            // the widget is not refreshed.
            if (!WidgetDataLoader.saveWidgetConfiguration(this, mAppWidgetId, configuration)) {
                finish();
                return;
            }
        }
        // Reached for both onDone(true) and onDone(false). It redraws the widget before the result
        // is returned.
        ListWidgetProvider.updateAppWidget(this, AppWidgetManager.getInstance(this), new int[]{mAppWidgetId});
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }
}
