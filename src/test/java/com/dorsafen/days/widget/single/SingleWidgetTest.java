/*
 * Draws two single widgets from the sample data file, both configured for exam: one Dark with
 * automatic colour, one Light with the green key. Both are redrawn by one reload. Each body must
 * open the app at exam rather than the pinned trip, and each background must take its mode's tint.
 * The light icon background takes green's C20 and differs from the dark one. Tapping the header
 * starts the single configuration screen for that widget id.
 */
package com.dorsafen.days.widget.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;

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

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SingleWidgetTest {

    @Test
    public void drawsTheConfiguredDayInItsModeAndHeaderOpensConfiguration() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // The relative path is resolved against the working directory of the run.
        Start.storeData(context, Files.readString(Paths.get("example/sample.json")));
        Start.startWorkManager();
        int dark = Start.place(context, WidgetSingleProvider.class, R.layout.widget_single_main);
        int light = Start.place(context, WidgetSingleProvider.class, R.layout.widget_single_main);
        Start.awaitDraw(context, dark, 0);
        Start.awaitDraw(context, light, 0);
        // A null theme key leaves the dark widget on automatic colour, while the light one uses
        // the configured green.
        save(context, dark, "Dark", null);
        save(context, light, "Light", "green");
        // As the configuration screen does after saving.
        WidgetHelper.reloadAllTimelines(context);
        View darkView = Start.awaitDraw(context, dark, 1);
        View lightView = Start.awaitDraw(context, light, 1);

        // The configured day (not the pinned "trip"): the body opens the app at it.
        assertEquals("widget://countDay?recordKey=exam", ListWidgetTest.tap(darkView, R.id.body).getDataString());
        assertEquals("widget://countDay?recordKey=exam", ListWidgetTest.tap(lightView, R.id.body).getDataString());
        // Dark and light backgrounds; the light one's icon takes the configured "green" C20, not the day's blue.
        assertEquals(tint(0xFF1D1D1F), tint(darkView, R.id.background));
        assertEquals(tint(0xFFFFFFFF), tint(lightView, R.id.background));
        assertEquals(tint(0xFFF2FFFF), tint(lightView, R.id.icon_background));
        // Both widgets show the same day, so this difference comes from the configured key rather
        // than from the day.
        assertNotEquals(tint(lightView, R.id.icon_background), tint(darkView, R.id.icon_background));

        // Unlike the body, the header links to configuration and carries this widget's id, so the
        // screen edits this widget.
        Intent configure = ListWidgetTest.tap(darkView, R.id.header);
        assertEquals(WidgetSingleConfigurationActivity.class.getName(), configure.getComponent().getClassName());
        assertEquals(dark, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    /**
     * Every widget here gets exam and a Solid type; only mode and colour key vary, and a null key
     * means automatic colour.
     */
    private static void save(Application context, int id, String mode, String themeKey) {
        WidgetConfiguration configuration = new WidgetConfiguration("exam", null);
        configuration.setThemeType("Solid");
        configuration.setThemeMode(mode);
        configuration.setThemeKey(themeKey);
        WidgetDataLoader.saveWidgetConfiguration(context, id, configuration);
    }

    /**
     * The expected filter is built as colour with SRC_ATOP, matching how the draws are compared
     * through assertEquals on PorterDuffColorFilter.
     */
    private static ColorFilter tint(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The filter the draw set on that image, or null if none was set.
     */
    private static ColorFilter tint(View root, int id) {
        return ((ImageView) root.findViewById(id)).getColorFilter();
    }
}
