/*
 * Drives PreviewActivity under Robolectric and reads what it shows through Start.texts, which
 * keeps only visible text. It checks the sample rows and a row built into a recycled spacer view.
 * It also checks the dialog that a row click opens and its button closes. Last, the back control
 * must start MainActivity and finish the activity only after a short delay.
 */
package com.dorsafen.days.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsafen.days.MainActivity;
import com.dorsafen.days.R;
import com.dorsafen.days.example.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Test
    public void rowsDialogAndBack() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // ListView has laid-out child rows to search.
        Activity activity = Robolectric.buildActivity(PreviewActivity.class, new Intent()).setup().get();
        ListView list = activity.findViewById(R.id.list);
        View trip = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = Start.texts(list.getChildAt(i));
            // trip stays null when no row shows this name, and the click below then fails with a
            // NullPointerException.
            if (texts.contains("远行")) {
                trip = list.getChildAt(i);
                assertTrue(texts.containsAll(List.of("还有", "30")));
            }
        }
        assertTrue(Start.texts(list).containsAll(List.of("小测验", "今天", "英语复习", "纪念日")));
        // A scrolled list hands the spacer row's view back for a countdown row.
        View spacer = list.getAdapter().getView(2, null, list);
        // The assertion holds only if the view returned for row 3 shows that row's own name,
        // whatever view was handed in.
        assertTrue(Start.texts(list.getAdapter().getView(3, spacer, list)).contains("远行"));

        trip.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("远行", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("还有 30 天", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.btn_accept).performClick();
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.backLaunch).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(activity.isFinishing());
        // The activity is not finishing right after the click, so the finish is posted with a
        // delay that must fall within these 100 ms of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }
}
