package com.dorsafen.days.widget.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.dorsafen.days.R;
import com.dorsafen.days.example.Start;
import com.dorsafen.days.widget.WidgetDataLoader;
import com.dorsafen.days.widget.data.WidgetConfiguration;
import com.dorsafen.days.widget.simple.WidgetConfigurationActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetSingleConfigurationActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    private Activity open(int id) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(WidgetSingleConfigurationActivity.class, intent).setup().get();
    }

    private void store(int id, String json) {
        context.getSharedPreferences("group.com.dorsafen.Days", Context.MODE_PRIVATE).edit().putString("widget-" + id, json).commit();
    }

    @Test
    public void savesDayTypeModeAndColour() {
        Start.storeData(context, String.format(WidgetConfigurationActivityTest.DATA, "true"));
        int id = Start.place(context, WidgetSingleProvider.class, R.layout.widget_single_main);

        Activity activity = open(id);
        WidgetConfigurationActivityTest.pickDay(activity, "exam");
        activity.findViewById(R.id.action).performClick();
        activity.findViewById(R.id.transparent).performClick();
        activity.findViewById(R.id.dark).performClick();
        activity.findViewById(R.id.grass).performClick();
        activity.findViewById(R.id.action).performClick();

        WidgetConfiguration config = WidgetDataLoader.getWidgetConfiguration(context, id);
        assertEquals("exam", config.getRecordKey());
        assertEquals("Transparent", config.getThemeType());
        assertEquals("Dark", config.getThemeMode());
        assertEquals("grass", config.getThemeKey());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    /** Automatic colour stores no colour key; the rest of the stored choice is kept. */
    @Test
    public void automaticColourClearsStoredColour() {
        Start.storeData(context, String.format(WidgetConfigurationActivityTest.DATA, "false"));
        int id = Start.place(context, WidgetSingleProvider.class, R.layout.widget_single_main);
        store(id, "{\"recordKey\": \"trip\", \"themeType\": \"Solid\", \"themeMode\": \"Dark\", \"themeKey\": \"red\"}");

        Activity activity = open(id);
        activity.findViewById(R.id.action).performClick();
        activity.findViewById(R.id.color_auto).performClick();
        activity.findViewById(R.id.action).performClick();

        WidgetConfiguration config = WidgetDataLoader.getWidgetConfiguration(context, id);
        assertEquals("trip", config.getRecordKey());
        assertEquals("Dark", config.getThemeMode());
        assertNull(config.getThemeKey());
    }

    /** A stored colour key this version no longer knows opens as automatic colour. */
    @Test
    public void unknownStoredColourOpensAsAutomatic() {
        Start.storeData(context, String.format(WidgetConfigurationActivityTest.DATA, "false"));
        int id = Start.place(context, WidgetSingleProvider.class, R.layout.widget_single_main);
        store(id, "{\"recordKey\": \"trip\", \"themeKey\": \"rainbow\"}");

        Activity activity = open(id);
        activity.findViewById(R.id.action).performClick();
        activity.findViewById(R.id.action).performClick();

        WidgetConfiguration config = WidgetDataLoader.getWidgetConfiguration(context, id);
        assertNull(config.getThemeKey());
        assertEquals("Light", config.getThemeMode());
    }
}
