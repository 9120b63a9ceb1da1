/*
 * Checks that the new list widget's configuration screen saves the tapped Transparent type and
 * Dark mode, then returns OK with this widget's id. Nothing is stored for the widget beforehand
 * and no draw is awaited.
 */
package com.dorsafen.days.widget.newlist;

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
public class NewListWidgetConfigurationActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void savesTypeAndMode() {
        // VIP is on, so the transparent tap is kept rather than opening the VIP page.
        Start.storeData(context, String.format(WidgetConfigurationActivityTest.DATA, "true"));
        int id = Start.place(context, NewListWidgetProvider.class, R.layout.widget_newlist_main);

        Activity activity = WidgetConfigurationActivityTest.open(NewListWidgetConfigurationActivity.class, id);
        activity.findViewById(R.id.transparent).performClick();
        activity.findViewById(R.id.dark).performClick();
        activity.findViewById(R.id.action).performClick();

        WidgetConfiguration config = WidgetDataLoader.getWidgetConfiguration(context, id);
        assertEquals("Transparent", config.getThemeType());
        assertEquals("Dark", config.getThemeMode());
        WidgetConfigurationActivityTest.assertSavedFor(activity, id);
    }
}
