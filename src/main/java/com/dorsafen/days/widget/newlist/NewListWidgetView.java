/*
 * Builds the RemoteViews for one instance of a home-screen list widget. The constructor loads data
 * through WidgetDataLoader, then buildViews works out the label group keys, the current label
 * index from the saved configuration and the wrap-around previous and next indices, and passes
 * them to render. render picks colours and icons from the theme type and dark mode, inflates the
 * layout and wires the clicks: the title opens the configuration activity, the arrows and the tail
 * area broadcast to NewListWidgetProvider, and the list is bound to NewListWidgetListService with
 * a click template that opens MainActivity. getViews hands back whatever render last built.
 */
package com.dorsafen.days.widget.newlist;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import java.util.TreeMap;

public class NewListWidgetView {
    private final Context mContext;
    private final AppWidgetManager mAppWidgetManager;
    private final int mAppWidgetId;
    private final WidgetDataLoader mDataLoader;
    /**
     * Each instance has its own formatter, so the shared-state problems of SimpleDateFormat only
     * matter if one instance is used from several threads.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * This is set only inside render, so it stays null if loading or building fails before render
     * assigns it.
     */
    private RemoteViews mViews;

    public NewListWidgetView(Context context, AppWidgetManager widgetManager, int appWidgetId) {
        mContext = context;
        mAppWidgetManager = widgetManager;
        mAppWidgetId = appWidgetId;
        mDataLoader = new WidgetDataLoader();

        // Any exception from loading or building is caught and only its message is logged, so
        // callers of getViews must handle a null or partly configured result.
        try {
            mDataLoader.loadData(context);
            buildViews();
        } catch (Exception e) {
            Log.e("DaysWidget", "error: " + e.getMessage());
        }
    }

    /**
     * Auto mode follows the system night bit and dark mode always returns true. Any other theme
     * mode, or a null configuration, renders in light mode.
     */
    private boolean isDarkMode(WidgetConfiguration widgetConfiguration) {
        if (widgetConfiguration != null && Themes.AutoMode.get("key").equals(widgetConfiguration.getThemeMode())) {
            // 读取系统配置
            int currentMode = mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // Masking uiMode leaves only the night bits, so UI_MODE_NIGHT_UNDEFINED and
            // UI_MODE_NIGHT_NO both count as light.
            return currentMode == Configuration.UI_MODE_NIGHT_YES;
        } else if (widgetConfiguration != null && Themes.DarkMode.get("key").equals(widgetConfiguration.getThemeMode())) {
            return true;
        }
        return false;
    }

    private void buildViews() {
        WidgetData widget = mDataLoader.getWidgetData();
        WidgetConfiguration widgetConfiguration = WidgetDataLoader.getWidgetConfiguration(mContext, mAppWidgetId);

        // 确定日期标签分组
        TreeMap<String, ?> labelGroups;
        // Without widget data the map is empty, so groupKeys ends up as just the single empty key
        // and both arrows are hidden.
        if (widget != null) {
            labelGroups = widget.getCountDayLabelGroups();
        } else {
            labelGroups = new TreeMap<>();
        }
        // 添加空分组
        List<String> groupKeys = new ArrayList<>(labelGroups.keySet());
        // Index 0 is always the empty key, which stands for showing everything (render titles it
        // "全部"). The labels follow in TreeMap key order, e.g. labels "Work" and "Home" give ["",
        // "Home", "Work"].
        groupKeys.add(0, "");

        // 样式自定义参数
        Style style;
        if (widget != null) {
            style = widget.getStyle();
        } else {
            style = new Style();
        }

        // 设置当前标签索引
        int currentLabelIndex = 0;
        // 根据配置中保存的标签确定当前索引
        if (widgetConfiguration != null) {
            // If the saved label is null or no longer matches any group, no key equals it and the
            // index stays at 0, the all-items entry.
            String currentLabel = widgetConfiguration.getLabel();
            for (int i = 0; i < groupKeys.size(); i++) {
                if (groupKeys.get(i).equals(currentLabel)) {
                    currentLabelIndex = i;
                    break;
                }
            }
        }
        // 设置上一个和下一个按钮状态（循环）
        int previousIndex = (currentLabelIndex - 1 + groupKeys.size()) % groupKeys.size();
        int nextIndex = (currentLabelIndex + 1) % groupKeys.size();

        // 列表刷新标记
        long randomTime = 0;
        // The status value is copied only when present; it goes into the list service URI so that
        // a new value produces a different adapter intent.
        if (widget != null && widget.getStatus().getRandomValue() != null) {
            randomTime = widget.getStatus().getRandomValue();
        }
        render(style, widgetConfiguration, previousIndex, currentLabelIndex, nextIndex, groupKeys, randomTime);
    }

    void render(Style style, WidgetConfiguration widgetConfiguration, int previousIndex, int currentLabelIndex, int nextIndex, List<String> groupKeys, long randomTime) {
        // 主题类型（透明模式）
        boolean isTransparent = false;
        // Only the transparent theme type turns this on; a null configuration renders opaque.
        if (widgetConfiguration != null && Themes.TransparentType.get("key").equals(widgetConfiguration.getThemeType())) {
            isTransparent = true;
        }

        // 判断是否是暗黑模式
        boolean isDarkMode = isDarkMode(widgetConfiguration);

        // 背景色
        int bgColor;
        // 主题
        int nameColor;
        // 顶部按钮图标
        int refreshIcon, leftButtonIcon, rightButtonIcon;
        // 标题
        int textColor;

        // 暗黑模式
        if (isDarkMode) {
            if (isTransparent) {
                // 内容 - 10% 不透明度
                bgColor = Color.parseColor("#1A1D1D1F");
                // 标题
                nameColor = Color.parseColor("#3C485B");
                // 按钮图标
                refreshIcon = R.drawable.widget_refresh_thin_black20;
                leftButtonIcon = R.drawable.widget_arrow_left_black;
                rightButtonIcon = R.drawable.widget_arrow_right_black;
                // 大标题
                textColor = Color.parseColor("#3C485B");
            } else {
                // 内容 - 暗黑模式
                bgColor = Color.parseColor("#1D1D1F");
                // 标题 - 纯灰
                nameColor = Color.parseColor("#CCCCCC");
                // 按钮图标 - 暗黑模式
                refreshIcon = R.drawable.widget_refresh_thin_puregray40;
                leftButtonIcon = R.drawable.widget_arrow_left_puregray40;
                rightButtonIcon = R.drawable.widget_arrow_right_puregray40;
                // 大标题 - 纯灰
                textColor = Color.parseColor("#CCCCCC");
            }
        } else {
            // 亮色模式
            if (isTransparent) {
                // 内容 - 纯白 10% 不透明度
                bgColor = Color.parseColor("#1AFFFFFF");
                // 标题 - 纯白
                nameColor = Color.parseColor("#FFFFFF");
                // 按钮图标 - 纯白
                refreshIcon = R.drawable.widget_refresh_thin_white;
                leftButtonIcon = R.drawable.widget_arrow_left;
                rightButtonIcon = R.drawable.widget_arrow_right;
                // 大标题 - 纯白
                textColor = Color.parseColor("#ffffff");
            } else {
                // 内容 - 纯白
                bgColor = Color.parseColor("#FFFFFF");
                // 标题
                nameColor = Color.parseColor("#3C485B");
                // 按钮图标 - 灰色 40%不透明度
                refreshIcon = R.drawable.widget_refresh_thin_gray40;
                leftButtonIcon = R.drawable.widget_arrow_left_black;
                rightButtonIcon = R.drawable.widget_arrow_right_black;
                // 大标题 - 灰色
                textColor = Color.parseColor("#AAB6C9");
            }
        }

        // A fresh RemoteViews is created on every render, replacing the previous one rather than
        // patching it.
        mViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_newlist_main);
        Date lastUpdateTime = new Date();

        // 修改布局背景色
        WidgetHelper.tintColor(mViews, R.id.background, bgColor);

        // 主题
        mViews.setCharSequence(R.id.name, "setText", "柠檬提醒日 - " + (currentLabelIndex == 0 ? "全部" : groupKeys.get(currentLabelIndex)));
        // 主题色
        mViews.setTextColor(R.id.name, nameColor);
        // 单击打开配置页
        String action = "android.appwidget.action.APPWIDGET_CONFIGURE" + Integer.toString(mAppWidgetId);
        Intent intent = new Intent(mContext, NewListWidgetConfigurationActivity.class);
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // Apps targeting Android 12 (S) and later must give an explicit mutability flag. Mutable
        // is used everywhere, including for the list template, where each item's fill-in intent
        // has to be merged in.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        PendingIntent openPendingIntent = PendingIntent.getActivity(mContext, 0, intent, flag);
        mViews.setOnClickPendingIntent(R.id.name, openPendingIntent);

        // 上一个按钮
        mViews.setImageViewResource(R.id.left_button_icon, leftButtonIcon);
        // Previous equals current only when there is a single key. With two keys, both neighbours
        // are the other key, so both arrows show and lead to the same label.
        if (previousIndex == currentLabelIndex) {
            mViews.setViewVisibility(R.id.left_button, View.GONE);
        } else {
            mViews.setViewVisibility(R.id.left_button, View.VISIBLE);
        }
        // With a single key, no click handler is set; the arrow is already hidden by the check
        // above.
        if (groupKeys.size() != 1) { // 存在标签时才设置点击
            String label = groupKeys.get(previousIndex);
            Intent leftActionIntent = new Intent(this.mContext, NewListWidgetProvider.class);
            leftActionIntent.setAction("SWITCH_LABEL");
            // The data URI carries the widget id and the target label, which keeps these broadcast
            // PendingIntents distinct across widgets and labels even though they all use request
            // code 0.
            leftActionIntent.setData(Uri.parse(String.format("widget://configuration?id=%d&label=%s", mAppWidgetId, label)));
            Bundle bundle = new Bundle();
            bundle.putString("type", "configuration");
            bundle.putInt("id", mAppWidgetId);
            // The same id and label are repeated as extras alongside the URI for the provider's
            // SWITCH_LABEL handling.
            bundle.putString("label", label);
            leftActionIntent.putExtras(bundle);
            PendingIntent leftPendingIntent = PendingIntent.getBroadcast(this.mContext, 0, leftActionIntent, flag);
            mViews.setOnClickPendingIntent(R.id.left_button, leftPendingIntent);
        }

        // 下一个按钮
        mViews.setImageViewResource(R.id.right_button_icon, rightButtonIcon);
        if (nextIndex == currentLabelIndex) {
            mViews.setViewVisibility(R.id.right_button, View.GONE);
        } else {
            mViews.setViewVisibility(R.id.right_button, View.VISIBLE);
        }
        if (groupKeys.size() != 1) { // 存在标签时才设置点击
            String label = groupKeys.get(nextIndex);
            Intent rightActionIntent = new Intent(this.mContext, NewListWidgetProvider.class);
            rightActionIntent.setAction("SWITCH_LABEL");
            rightActionIntent.setData(Uri.parse(String.format("widget://configuration?id=%d&label=%s", mAppWidgetId, label)));
            Bundle bundle = new Bundle();
            bundle.putString("type", "configuration");
            bundle.putInt("id", mAppWidgetId);
            bundle.putString("label", label);
            rightActionIntent.putExtras(bundle);
            PendingIntent rightPendingIntent = PendingIntent.getBroadcast(this.mContext, 0, rightActionIntent, flag);
            mViews.setOnClickPendingIntent(R.id.right_button, rightPendingIntent);
        }

        // 列表服务数据
        Intent itemIntent = new Intent(mContext, NewListWidgetListService.class);
        // The id and random value make the adapter intent differ per widget and per refresh value,
        // since the intent's data takes part in matching the remote adapter.
        Uri data = Uri.parse(String.format("widget://ListWidgetListService?id=%d&random=%d&type=solid", mAppWidgetId, randomTime));
        itemIntent.setData(data);
        itemIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        mViews.setRemoteAdapter(R.id.list, itemIntent);
        // 单击打开的参数
        Intent clickIntent = new Intent(mContext, MainActivity.class);
        clickIntent.setAction(Intent.ACTION_VIEW);
        // This is the shared template for list rows; the list service's per-item fill-in intents
        // are merged into it when a row is tapped.
        PendingIntent clickPendingIntent = PendingIntent.getActivity(mContext, 0, clickIntent, flag);
        mViews.setPendingIntentTemplate(R.id.list, clickPendingIntent);

        // 刷新图标
        String dateText = DATE_FORMAT.format(lastUpdateTime);
        mViews.setImageViewResource(R.id.refresh, refreshIcon);
        // 标题 - 最近更新日期
        mViews.setCharSequence(R.id.date, "setText", dateText);
        // 标题色
        mViews.setTextColor(R.id.date, textColor);

        // 刷新
        Intent actionIntent = new Intent(this.mContext, NewListWidgetProvider.class);
        actionIntent.setAction("com.dorsafen.days.widget.task");
        // The millisecond timestamp in the URI makes each render's refresh intent differ from
        // earlier ones.
        actionIntent.setData(Uri.parse(String.format("widget://refresh?time=%d", lastUpdateTime.getTime())));
        Bundle bundle = new Bundle();
        bundle.putString("type", "refresh");
        actionIntent.putExtras(bundle);
        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(this.mContext, 0, actionIntent, flag);
        // The refresh click is attached to the tail container rather than to the refresh icon view
        // itself.
        mViews.setOnClickPendingIntent(R.id.tail, actionPendingIntent);
    }

    /**
     * This returns the views from the constructor's single build, or null if that build failed
     * before render ran.
     */
    public RemoteViews getViews() {
        return this.mViews;
    }
}
