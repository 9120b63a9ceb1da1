package com.dorsafen.days.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.dorsafen.days.R;
import com.dorsafen.days.widget.WidgetHelper;
import com.dorsafen.days.widget.list.ListWidgetListService;
import com.dorsafen.days.widget.list.ListWidgetProvider;
import com.dorsafen.days.widget.newlist.NewListWidgetListService;
import com.dorsafen.days.widget.newlist.NewListWidgetProvider;
import com.dorsafen.days.widget.simple.WidgetProvider;
import com.dorsafen.days.widget.simple.WidgetProvider2;
import com.dorsafen.days.widget.simple.WidgetProvider3;
import com.dorsafen.days.widget.single.WidgetSingleProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: plays the home screen under Robolectric, this project's host. It stores a widget
 * data file as the app's screens do, places one widget of each provider, waits for them to draw
 * and prints what each shows, with the rows the list widgets' services serve.
 * Usage: ./start [widget-data.json]
 */
public class Start {

    public static void main(String[] args) {
        System.setProperty("days.data", args.length > 0 ? args[0] : "example/sample.json");
        Result result = JUnitCore.runClasses(HomeScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class HomeScreen {
        @Test
        public void show() throws Exception {
            Application context = RuntimeEnvironment.getApplication();
            storeData(context, new String(Files.readAllBytes(Paths.get(System.getProperty("days.data"))), StandardCharsets.UTF_8));
            startWorkManager();
            List<Class<? extends AppWidgetProvider>> providers = List.of(WidgetProvider.class, WidgetProvider2.class,
                    WidgetProvider3.class, WidgetSingleProvider.class, ListWidgetProvider.class, NewListWidgetProvider.class);
            int[] layouts = {R.layout.widget_main_mini, R.layout.widget_main, R.layout.widget_main, R.layout.widget_single_main,
                    R.layout.list_widget_main, R.layout.widget_newlist_main};
            for (int i = 0; i < providers.size(); i++) {
                int id = place(context, providers.get(i), layouts[i]);
                View view = awaitDraw(context, id, 0);
                System.out.println("== " + providers.get(i).getSimpleName() + " #" + id);
                System.out.println(String.join(" | ", texts(view)));
                Class<? extends RemoteViewsService> service = providers.get(i) == ListWidgetProvider.class ? ListWidgetListService.class
                        : providers.get(i) == NewListWidgetProvider.class ? NewListWidgetListService.class : null;
                if (service != null) {
                    for (View row : rows(context, service, id)) {
                        List<String> texts = texts(row);
                        System.out.println("  - " + (texts.isEmpty() ? "(blank)" : String.join(" | ", texts)));
                    }
                }
            }
        }
    }

    /** Stores the day list under "widget", as the app's screens do. */
    public static void storeData(Context context, String json) {
        context.getSharedPreferences(WidgetHelper.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString("widget", json).commit();
    }

    /** Robolectric creates no manifest provider by itself: create androidx.startup's, as a device does at launch. */
    public static void startWorkManager() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dorsafen.days.androidx-startup");
    }

    /** Places a widget of the provider as a launcher does, with its initial layout, and returns its id. */
    public static int place(Context context, Class<? extends AppWidgetProvider> provider, int initialLayout) {
        return shadowOf(AppWidgetManager.getInstance(context)).createWidget(provider, initialLayout);
    }

    /** Waits until the provider's drawing thread has drawn the widget more than the given times. */
    public static View awaitDraw(Context context, int id, int draws) throws InterruptedException {
        HostAppWidgetManager host = Shadow.extract(AppWidgetManager.getInstance(context));
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (host.draws(id) > draws) {
                return host.getViewFor(id);
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("widget " + id + " was not drawn");
    }

    /** The rows a list widget's RemoteViewsService serves, as the launcher asks for them. */
    public static List<View> rows(Context context, Class<? extends RemoteViewsService> service, int id) {
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(service)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        factory.onCreate();
        factory.onDataSetChanged();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            rows.add(row.apply(context, new FrameLayout(context)));
        }
        return rows;
    }

    /** The texts a person sees in a view tree, in order; an image shows as its size. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable instanceof BitmapDrawable && view.getId() != View.NO_ID
                    && view.getResources().getResourceEntryName(view.getId()).matches("name|date|.*_image")) {
                texts.add("[image " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight() + "]");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
