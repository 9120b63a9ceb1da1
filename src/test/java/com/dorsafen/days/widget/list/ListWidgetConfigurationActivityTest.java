/*
 * Checks that the list widget's configuration screen, opened for a placed widget with a stored
 * label and a Solid/Ocean theme, saves the newly tapped theme type and key. It keeps the stored
 * label unchanged and ends with OK for this widget id.
 */
package com.dorsafen.days.widget.list;

import static org.junit.Assert.assertEquals;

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
public class ListWidgetConfigurationActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void savesTypeAndThemeKeepsLabel() throws Exception {
        // VIP is on, so tapping the transparent type changes the choice. In the non-VIP test the
        // same tap opens the VIP page instead.
        Start.storeData(context, String.format(WidgetConfigurationActivityTest.DATA, "true"));
        int id = Start.place(context, ListWidgetProvider.class, R.layout.list_widget_main);
        Start.awaitDraw(context, id, 0);
        // Stored before the screen opens, so the screen starts from this label, which must still
        // be there after the save.
        WidgetConfigurationActivityTest.store(context, id, "{\"label\": \"工作\", \"themeType\": \"Solid\", \"themeKey\": \"Ocean\"}");

        Activity activity = WidgetConfigurationActivityTest.open(ListWidgetConfigurationActivity.class, id);
        activity.findViewById(R.id.transparent).performClick();
        activity.findViewById(R.id.white).performClick();
        activity.findViewById(R.id.action).performClick();

        WidgetConfiguration config = WidgetDataLoader.getWidgetConfiguration(context, id);
        assertEquals("Transparent", config.getThemeType());
        assertEquals("White", config.getThemeKey());
        assertEquals("工作", config.getLabel());
        WidgetConfigurationActivityTest.assertSavedFor(activity, id);
    }
}
