/*
 * Draws two new list widgets from the same data, one saved in Dark mode and one in Light. Both
 * must list every row of ListWidgetTest.ALL in their mode's background and text colours. The dark
 * widget's left arrow then moves header and rows to the 生活 label, keeping its colours. Tapping its
 * title starts the new list configuration screen for that widget id.
 */
package com.dorsafen.days.widget.newlist;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsafen.days.R;
import com.dorsafen.days.example.Start;
import com.dorsafen.days.widget.WidgetDataLoader;
import com.dorsafen.days.widget.WidgetHelper;
import com.dorsafen.days.widget.data.WidgetConfiguration;
import com.dorsafen.days.widget.list.ListWidgetTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewListWidgetTest {

    @Test
    public void showsRowsInItsModeSwitchesLabelAndTitleOpensConfiguration() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Start.storeData(context, ListWidgetTest.data());
        Start.startWorkManager();
        int dark = Start.place(context, NewListWidgetProvider.class, R.layout.widget_newlist_main);
        int light = Start.place(context, NewListWidgetProvider.class, R.layout.widget_newlist_main);
        // Each first draw (count 0) is awaited before saving, so the draws after the reload are
        // counted as 1.
        Start.awaitDraw(context, dark, 0);
        Start.awaitDraw(context, light, 0);
        save(context, dark, "Dark");
        save(context, light, "Light");
        // As the configuration screen does after saving.
        WidgetHelper.reloadAllTimelines(context);
        View darkView = Start.awaitDraw(context, dark, 1);
        View lightView = Start.awaitDraw(context, light, 1);

        assertEquals("柠檬提醒日 - 全部", ListWidgetTest.name(darkView));
        List<View> darkRows = Start.rows(context, NewListWidgetListService.class, dark);
        List<View> lightRows = Start.rows(context, NewListWidgetListService.class, light);
        assertEquals(ListWidgetTest.ALL, ListWidgetTest.names(darkRows));
        assertEquals(ListWidgetTest.ALL, ListWidgetTest.names(lightRows));
        // Mode colours: background, title and row names.
        assertColours(darkView, darkRows, 0xFF1D1D1F, 0xFFCCCCCC);
        // Light mode gives a white background with darker text, against dark mode's near-black
        // background with light grey text.
        assertColours(lightView, lightRows, 0xFFFFFFFF, 0xFF3C485B);

        // The left arrow wraps from all to the last label; the mode stays.
        darkView = ListWidgetTest.tapArrow(context, darkView, R.id.left_button, dark, 2);
        // From the all view, left wraps to the last label. With 工作 before 生活 in natural order,
        // that is 生活, and count 2 waits for this third draw.
        assertEquals("柠檬提醒日 - 生活", ListWidgetTest.name(darkView));
        darkRows = Start.rows(context, NewListWidgetListService.class, dark);
        // Only 生活 days remain, so 开会 drops out. The groups are 置顶 pinned, 体检 today (offset 0), 旅行
        // future (+5) and 搬家 past (−3), each split by a blank row.
        assertEquals(List.of("置顶", "", "体检", "", "旅行", "", "搬家"), ListWidgetTest.names(darkRows));
        assertColours(darkView, darkRows, 0xFF1D1D1F, 0xFFCCCCCC);

        // The title links to this widget's configuration screen, not into the app.
        Intent configure = ListWidgetTest.tap(darkView, R.id.name);
        assertEquals(NewListWidgetConfigurationActivity.class.getName(), configure.getComponent().getClassName());
        assertEquals(dark, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    /**
     * Saves a Solid type in the given mode with no record key and no theme key, so the mode is all
     * that separates the two widgets.
     */
    private static void save(Application context, int id, String mode) {
        WidgetConfiguration configuration = new WidgetConfiguration();
        configuration.setThemeType("Solid");
        configuration.setThemeMode(mode);
        WidgetDataLoader.saveWidgetConfiguration(context, id, configuration);
    }

    /**
     * Checks the background tint as an SRC_ATOP filter, plus the text colour of the title and of
     * the first row's name, which is the pinned day.
     */
    private static void assertColours(View view, List<View> rows, int background, int text) {
        assertEquals(new PorterDuffColorFilter(background, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) view.findViewById(R.id.background)).getColorFilter());
        assertEquals(text, ((TextView) view.findViewById(R.id.name)).getCurrentTextColor());
        assertEquals(text, ((TextView) rows.get(0).findViewById(R.id.name)).getCurrentTextColor());
    }
}
