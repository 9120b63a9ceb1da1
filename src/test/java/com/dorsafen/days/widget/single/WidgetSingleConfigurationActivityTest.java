/*
 * Drives the single widget's configuration screen through its day step and its type, mode and
 * colour step. One flow picks exam with Transparent, Dark and grass, then checks all four saved
 * with OK for the widget. The other two start from a stored configuration and save without picking
 * a day. The automatic colour choice clears the stored key. An unknown stored key opens as
 * automatic, with Light saved when no mode was stored.
 */
package com.dorsafen.days.widget.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;

import com.dorsafen.days.R;
import com.dorsafen.days.example.Start;
import com.dorsafen.days.widget.WidgetDataLoader;
import com.dorsafen.days.widget.data.WidgetConfiguration;
import com.dorsafen.days.widget.simple.WidgetConfigurationActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetSingleConfigurationActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Shortcut to the shared launcher, fixed to this screen.
     */
    private Activity open(int id) {
        return WidgetConfigurationActivityTest.open(WidgetSingleConfigurationActivity.class, id);
    }

    private void store(int id, String json) {
        WidgetConfigurationActivityTest.store(context, id, json);
    }

    @Test
    public void savesDayTypeModeAndColour() {
        // VIP is on, so the Transparent tap is kept.
        Start.storeData(context, String.format(WidgetConfigurationActivityTest.DATA, "true"));
        int id = Start.place(context, WidgetSingleProvider.class, R.layout.widget_single_main);

        Activity activity = open(id);
        WidgetConfigurationActivityTest.pickDay(activity, "exam");
        // The first action passes the day step to reach the type, mode and colour buttons; the
        // second one saves.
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
        WidgetConfigurationActivityTest.assertSavedFor(activity, id);
    }

    /** Automatic colour stores no colour key; the rest of the stored choice is kept. */
    @Test
    public void automaticColourClearsStoredColour() {
        Start.storeData(context, String.format(WidgetConfigurationActivityTest.DATA, "false"));
        int id = Start.place(context, WidgetSingleProvider.class, R.layout.widget_single_main);
        // Stored as if saved earlier with trip, Dark and the red key, so the screen starts from
        // this state.
        store(id, "{\"recordKey\": \"trip\", \"themeType\": \"Solid\", \"themeMode\": \"Dark\", \"themeKey\": \"red\"}");

        Activity activity = open(id);
        activity.findViewById(R.id.action).performClick();
        // Only the colour changes; the stored day and Dark mode carry through to the save.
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
        // No themeMode is stored here. The Light mode asserted after the save is what the screen
        // picks when none was stored.
        store(id, "{\"recordKey\": \"trip\", \"themeKey\": \"rainbow\"}");

        Activity activity = open(id);
        activity.findViewById(R.id.action).performClick();
        // Saving untouched writes what the screen loaded, so a null key shows the unknown rainbow
        // was read as automatic.
        activity.findViewById(R.id.action).performClick();

        WidgetConfiguration config = WidgetDataLoader.getWidgetConfiguration(context, id);
        assertNull(config.getThemeKey());
        assertEquals("Light", config.getThemeMode());
    }
}
