package com.dorsafen.days.widget.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorsafen.days.R;
import com.dorsafen.days.example.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListWidgetTest {
    /** Rows of all labels, in sortByGroup order: pinned, today, future, past; "" is a blank separator. */
    public static final List<String> ALL = List.of("置顶", "", "体检", "", "开会", "旅行", "", "搬家");

    /** Days relative to today under the labels 工作 and 生活 (labels switch in their natural order). */
    public static String data() {
        return "{\"isVip\":false,\"status\":{\"dateTime\":0,\"randomValue\":7},"
                + "\"style\":{\"colors\":{},\"countDayColors\":{\"pink\":{\"key\":\"pink\",\"C20\":\"#FFF2F8\",\"C40\":\"#FFD4E7\",\"C60\":\"#FF6BAE\",\"C80\":\"#FF4C9D\"}}},"
                + "\"countDays\":[" + day(1, "置顶", "生活", 1, 10) + "," + day(2, "体检", "生活", 0, 0) + ","
                + day(3, "旅行", "生活", 0, 5) + "," + day(4, "搬家", "生活", 0, -3) + "," + day(5, "开会", "工作", 0, 2) + "]}";
    }

    private static String day(int id, String name, String label, int top, int offset) {
        return String.format("{\"id\":%d,\"recordKey\":\"k%d\",\"name\":\"%s\",\"icon\":\"heart\",\"colorKey\":\"pink\","
                + "\"label\":\"%s\",\"isLunar\":0,\"isTop\":%d,\"addOne\":0,\"targetType\":\"target\",\"targetDate\":\"%s\"}",
                id, id, name, label, top, LocalDate.now().plusDays(offset));
    }

    /** The day names of the rows, "" for a blank separator. */
    public static List<String> names(List<View> rows) {
        List<String> names = new ArrayList<>();
        for (View row : rows) {
            TextView name = row.findViewById(R.id.name);
            names.add(name == null ? "" : name.getText().toString());
        }
        return names;
    }

    /** The text of R.id.name: a list widget's header, a simple widget's day. */
    public static String name(View view) {
        return ((TextView) view.findViewById(R.id.name)).getText().toString();
    }

    /** Taps the drawn widget's view as a person does; returns the activity intent that starts, or null. */
    public static Intent tap(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Taps an arrow on the drawn widget. Robolectric delivers the click's explicit SWITCH_LABEL
     * broadcast to the manifest receiver it names (no other receiver declares that action), so the
     * click itself is used; the provider then redraws on its own thread.
     */
    public static View tapArrow(Application context, View view, int arrow, int id, int draws) throws Exception {
        tap(view, arrow);
        return Start.awaitDraw(context, id, draws);
    }

    @Test
    public void showsTheLabelsRowsAndSwitchesLabelWithTheArrow() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Start.storeData(context, data());
        Start.startWorkManager();
        int id = Start.place(context, ListWidgetProvider.class, R.layout.list_widget_main);
        View view = Start.awaitDraw(context, id, 0);
        assertEquals("柠檬提醒日 - 全部", name(view));
        assertEquals(ALL, names(Start.rows(context, ListWidgetListService.class, id)));

        view = tapArrow(context, view, R.id.right_button, id, 1);
        assertEquals("柠檬提醒日 - 工作", name(view));
        assertEquals(List.of("开会"), names(Start.rows(context, ListWidgetListService.class, id)));
    }
}
