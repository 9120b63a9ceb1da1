package com.dorsafen.days.widget.simple;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dorsafen.days.MainActivity;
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
public class SimpleWidgetTest {

    @Test
    public void showsTheChosenDayAndOpensItInTheApp() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Start.storeData(context, Files.readString(Paths.get("example/sample.json")));
        Start.startWorkManager();
        int[] ids = {Start.place(context, WidgetProvider.class, R.layout.widget_main_mini),
                Start.place(context, WidgetProvider2.class, R.layout.widget_main),
                Start.place(context, WidgetProvider3.class, R.layout.widget_main)};
        for (int size = 0; size < 3; size++) {
            View view = Start.awaitDraw(context, ids[size], 0);
            // Without a configuration the pinned day ("top") shows; the date line only on sizes 1 and 2.
            assertEquals("远行", ListWidgetTest.name(view));
            assertEquals(size > 0, shown(view, R.id.date_image));
            assertEquals("widget://countDay?recordKey=trip", tap(view, R.id.body).getDataString());
        }

        // The configured day of size 2 (an unknown theme key falls back to the default colours);
        // a configured day that no longer exists on size 1.
        WidgetConfiguration exam = new WidgetConfiguration("exam", null);
        exam.setThemeKey("NoSuchTheme");
        WidgetDataLoader.saveWidgetConfiguration(context, ids[2], exam);
        WidgetDataLoader.saveWidgetConfiguration(context, ids[1], new WidgetConfiguration("gone", null));
        // Redrawn as the configuration screens do after saving. (An explicit APPWIDGET_UPDATE sent
        // with sendBroadcast would reach all six providers here, since Robolectric matches manifest
        // receivers by action, and each would draw its own widget into this id.)
        WidgetHelper.reloadAllTimelines(context);
        View examView = Start.awaitDraw(context, ids[2], 1);
        assertEquals("考试", ListWidgetTest.name(examView));
        assertEquals("widget://countDay?recordKey=exam", tap(examView, R.id.body).getDataString());
        View goneView = Start.awaitDraw(context, ids[1], 1);
        assertEquals("-", ListWidgetTest.name(goneView));
        assertEquals("widget://app", tap(goneView, R.id.body).getDataString());
    }

    /** Whether the view and all its parents in the widget are visible. */
    static boolean shown(View root, int id) {
        for (View v = root.findViewById(id); v != root; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return root.getVisibility() == View.VISIBLE;
    }

    /** Taps the view as a person does and returns the activity intent that starts. */
    static Intent tap(View root, int id) {
        Intent started = ListWidgetTest.tap(root, id);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started;
    }
}
