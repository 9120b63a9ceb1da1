/*
 * Places one widget of each of four kinds before any data is stored and checks their placeholder
 * draws. The simple widget shows "-" and links to the app, and the single widget's header starts
 * nothing. Both list kinds show the all-labels header with the right arrow gone and no rows. Data
 * then arrives, and every widget gets a configuration with day k3 and an unknown theme key. After
 * one reload, each widget redraws with that day or the full row list.
 */
package com.dorsafen.days.widget.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dorsafen.days.R;
import com.dorsafen.days.example.Start;
import com.dorsafen.days.widget.WidgetDataLoader;
import com.dorsafen.days.widget.WidgetHelper;
import com.dorsafen.days.widget.data.WidgetConfiguration;
import com.dorsafen.days.widget.newlist.NewListWidgetListService;
import com.dorsafen.days.widget.newlist.NewListWidgetProvider;
import com.dorsafen.days.widget.simple.WidgetProvider2;
import com.dorsafen.days.widget.single.WidgetSingleProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Widgets placed before the app has written any data, then given data with an unknown theme key. */
@RunWith(RobolectricTestRunner.class)
public class MissingDataTest {

    @Test
    public void drawPlaceholdersWithoutDataAndDefaultsForAnUnknownTheme() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Set up before any widget is placed, as in the other widget tests that wait on draws.
        Start.startWorkManager();
        int simple = Start.place(context, WidgetProvider2.class, R.layout.widget_main);
        int single = Start.place(context, WidgetSingleProvider.class, R.layout.widget_single_main);
        int list = Start.place(context, ListWidgetProvider.class, R.layout.list_widget_main);
        int newList = Start.place(context, NewListWidgetProvider.class, R.layout.widget_newlist_main);

        View simpleView = Start.awaitDraw(context, simple, 0);
        assertEquals("-", ListWidgetTest.name(simpleView));
        assertEquals("widget://app", tap(simpleView, R.id.body));
        View singleView = Start.awaitDraw(context, single, 0);
        assertEquals("widget://app", tap(singleView, R.id.body));
        assertNull("no day, no configuration link", tap(singleView, R.id.header));
        for (int id : new int[]{list, newList}) {
            View view = Start.awaitDraw(context, id, 0);
            assertEquals("柠檬提醒日 - 全部", ListWidgetTest.name(view));
            // The label-switching arrow is expected to be gone while nothing is stored.
            assertEquals(View.GONE, view.findViewById(R.id.right_button).getVisibility());
        }
        assertEquals(List.of(), Start.rows(context, ListWidgetListService.class, list));
        assertEquals(List.of(), Start.rows(context, NewListWidgetListService.class, newList));

        // The data arrives; every widget is configured with a theme key no table holds.
        Start.storeData(context, ListWidgetTest.data());
        for (int id : new int[]{simple, single, list, newList}) {
            // Record key k3 is the day 旅行 in ListWidgetTest.data(). The simple widget's redraw
            // should show it, and the single widget's body should link to it.
            WidgetConfiguration configuration = new WidgetConfiguration("k3", null);
            configuration.setThemeKey("NoSuchTheme");
            WidgetDataLoader.saveWidgetConfiguration(context, id, configuration);
        }
        // The reload brings each widget's second draw, which is what the awaits with count 1 below
        // wait for.
        WidgetHelper.reloadAllTimelines(context);
        assertEquals("旅行", ListWidgetTest.name(Start.awaitDraw(context, simple, 1)));
        assertEquals("widget://countDay?recordKey=k3", tap(Start.awaitDraw(context, single, 1), R.id.body));
        assertEquals("柠檬提醒日 - 全部", ListWidgetTest.name(Start.awaitDraw(context, list, 1)));
        // Despite the record key and the unknown theme, both list kinds still draw every row of
        // ALL in sortByGroup order.
        assertEquals(ListWidgetTest.ALL, ListWidgetTest.names(Start.rows(context, ListWidgetListService.class, list)));
        assertEquals("柠檬提醒日 - 全部", ListWidgetTest.name(Start.awaitDraw(context, newList, 1)));
        assertEquals(ListWidgetTest.ALL, ListWidgetTest.names(Start.rows(context, NewListWidgetListService.class, newList)));
    }

    /** Taps the view; returns the data of the activity intent that starts, or null when none does. */
    private static String tap(View root, int id) {
        // Unlike SimpleWidgetTest.tap, this asserts nothing about the started activity. A tap that
        // starts nothing gives null rather than a failure.
        Intent started = ListWidgetTest.tap(root, id);
        return started == null ? null : started.getDataString();
    }
}
