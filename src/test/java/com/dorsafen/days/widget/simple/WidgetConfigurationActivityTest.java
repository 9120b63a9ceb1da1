/*
 * Drives the simple widget's configuration screen the way a host launches it. It also holds the
 * helpers the other configuration tests use to launch a screen, pre-store a choice, tap a day row
 * and check the OK result. Each save flow taps the action button twice: once to leave the day step
 * and once, after any theme taps, to save. The cases cover a full pick with redraw, VIP-only
 * choices for a non-VIP user, an empty data store, an unknown stored theme, and a launch with no
 * widget id.
 */
package com.dorsafen.days.widget.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorsafen.days.MainActivity;
import com.dorsafen.days.R;
import com.dorsafen.days.example.HostAppWidgetManager;
import com.dorsafen.days.example.Start;
import com.dorsafen.days.widget.WidgetDataLoader;
import com.dorsafen.days.widget.data.CountDay;
import com.dorsafen.days.widget.data.WidgetConfiguration;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigurationActivityTest {
    /**
     * The single %s is the isVip value. trip is pinned (isTop 1) under 生活, and exam is unpinned
     * under 工作, both with target dates still ahead.
     */
    public static final String DATA = "{\"isVip\": %s, \"status\": {\"dateTime\": 0, \"randomValue\": 1},"
            + " \"style\": {\"colors\": {}, \"countDayColors\": {}}, \"countDays\": ["
            + "{\"id\": 1, \"recordKey\": \"trip\", \"name\": \"远行\", \"label\": \"生活\", \"isLunar\": 0, \"isTop\": 1,"
            + " \"addOne\": 0, \"targetType\": \"target\", \"targetDate\": \"2099-05-01\"},"
            + "{\"id\": 5, \"recordKey\": \"exam\", \"name\": \"考试\", \"label\": \"工作\", \"isLunar\": 0, \"isTop\": 0,"
            + " \"addOne\": 0, \"targetType\": \"target\", \"targetDate\": \"2099-09-01\"}]}";

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Fixed to the simple widget's screen; the static overload takes any configuration screen
     * class.
     */
    private Activity open(int id) {
        return open(WidgetConfigurationActivity.class, id);
    }

    /** Opens a configuration screen for the widget, as the host does when it is placed. */
    public static Activity open(Class<? extends Activity> screen, int id) {
        // The widget id rides as EXTRA_APPWIDGET_ID on a CONFIGURE intent.
        // launchWithoutWidgetIdCancels shows what happens without it.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup() takes the activity through create, start and resume, so its views exist before
        // any click.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Stores a configuration for the widget through the screens' own writer. */
    public static void store(Context context, int id, String json) {
        // Writing through saveWidgetConfiguration means the screen under test reads this back
        // exactly as it would read an earlier save of its own.
        WidgetDataLoader.saveWidgetConfiguration(context, id, new Gson().fromJson(json, WidgetConfiguration.class));
    }

    /** The screen ended with OK and handed the widget id back to the host. */
    public static void assertSavedFor(Activity activity, int id) {
        // A configuration screen must return RESULT_OK and the widget id for the host to keep the
        // widget, so both are checked.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    /** Taps the row of the day list showing the day with this record key. */
    public static void pickDay(Activity activity, String recordKey) {
        ListView list = activity.findViewById(R.id.list);
        // The search walks the adapter's items rather than the view children, and skips null
        // items, matching on record key.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CountDay day = (CountDay) list.getAdapter().getItem(i);
            if (day != null && recordKey.equals(day.getRecordKey())) {
                // Adapter position i is child i minus the first visible position. This assumes the
                // row is on screen, where getChildAt returns its view.
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                assertTrue(row.performClick());
                return;
            }
        }
        // Reached only when no item carries the record key.
        throw new AssertionError("no row " + recordKey);
    }

    @Test
    public void picksDayAndThemeSavesAndRedraws() throws Exception {
        Start.storeData(context, String.format(DATA, "true"));
        int id = Start.place(context, WidgetProvider2.class, R.layout.widget_main);
        Start.awaitDraw(context, id, 0);
        // Reads how many draws the host has made for this widget so far. The final await then
        // waits for a later draw, the one caused by the screen's save.
        int draws = ((HostAppWidgetManager) Shadow.extract(AppWidgetManager.getInstance(context))).draws(id);

        Activity activity = open(id);
        pickDay(activity, "exam");
        // The first action leaves the day step. Transparent and White are then chosen, and the
        // second action saves.
        activity.findViewById(R.id.action).performClick();
        activity.findViewById(R.id.transparent).performClick();
        activity.findViewById(R.id.white).performClick();
        activity.findViewById(R.id.action).performClick();

        WidgetConfiguration config = WidgetDataLoader.getWidgetConfiguration(context, id);
        assertEquals("exam", config.getRecordKey());
        assertEquals("Transparent", config.getThemeType());
        assertEquals("White", config.getThemeKey());
        assertSavedFor(activity, id);
        assertTrue(activity.isFinishing());
        // The redrawn widget shows exam's name 考试, so the save both stored the pick and redrew
        // with it.
        assertTrue(Start.texts(Start.awaitDraw(context, id, draws)).contains("考试"));
    }

    @Test
    public void nonVipTapOnVipChoiceOpensVipPageAndKeepsChoice() {
        // isVip is false, so Black and Transparent are VIP-only here.
        Start.storeData(context, String.format(DATA, "false"));
        int id = Start.place(context, WidgetProvider.class, R.layout.widget_main_mini);

        Activity activity = open(id);
        activity.findViewById(R.id.action).performClick();
        // Each VIP-only tap opens the app's VIP page instead of changing the choice. The saved
        // theme therefore stays at Solid and Purple.
        for (int vipOnly : new int[]{R.id.black, R.id.transparent}) {
            activity.findViewById(vipOnly).performClick();
            Intent started = shadowOf(context).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("widget://vip", started.getDataString());
        }
        activity.findViewById(R.id.action).performClick();

        WidgetConfiguration config = WidgetDataLoader.getWidgetConfiguration(context, id);
        assertEquals("Solid", config.getThemeType());
        assertEquals("Purple", config.getThemeKey());
        // No day was picked and none was stored, so the record key stays null.
        assertNull(config.getRecordKey());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** With no day list stored yet the screen still offers "top" and "near" and saves the pick. */
    @Test
    public void withoutDataFileSavesSpecialDay() {
        // No storeData call, so the screen opens with nothing stored.
        int id = Start.place(context, WidgetProvider.class, R.layout.widget_main_mini);

        Activity activity = open(id);
        // Three adapter items appear even though no days are stored.
        assertEquals(3, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        pickDay(activity, "near");
        activity.findViewById(R.id.action).performClick();
        // On the theme step the VIP view shows for this user with nothing stored, yet the pick is
        // still saved.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vip).getVisibility());
        activity.findViewById(R.id.action).performClick();

        assertEquals("near", WidgetDataLoader.getWidgetConfiguration(context, id).getRecordKey());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** A stored theme key no longer known falls back to Purple; the stored day is kept. */
    @Test
    public void unknownStoredThemeFallsBackToPurple() {
        Start.storeData(context, String.format(DATA, "false"));
        int id = Start.place(context, WidgetProvider3.class, R.layout.widget_main);
        // Rainbow is not among the screen's themes. Opening and saving with no taps shows what the
        // screen loads in its place.
        store(context, id, "{\"recordKey\": \"trip\", \"themeType\": \"Solid\", \"themeKey\": \"Rainbow\"}");

        Activity activity = open(id);
        // Two action taps with no choices between them pass both steps and save whatever the
        // screen loaded.
        activity.findViewById(R.id.action).performClick();
        activity.findViewById(R.id.action).performClick();

        WidgetConfiguration config = WidgetDataLoader.getWidgetConfiguration(context, id);
        assertEquals("trip", config.getRecordKey());
        assertEquals("Purple", config.getThemeKey());
    }

    /** Launched without a widget id, the screen closes and tells the host to drop the widget. */
    @Test
    public void launchWithoutWidgetIdCancels() {
        // The intent carries an extra, but none named EXTRA_APPWIDGET_ID.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra("other", 1);
        Activity activity = Robolectric.buildActivity(WidgetConfigurationActivity.class, intent).setup().get();
        // The screen finishes during setup without waiting for any tap.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
