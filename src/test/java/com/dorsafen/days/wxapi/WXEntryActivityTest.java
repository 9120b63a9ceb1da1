/*
 * Robolectric test that builds both entry activities with a view intent carrying a command-type
 * extra, and checks that each keeps that intent and finishes during creation.
 */
package com.dorsafen.days.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void bothCallbacksTakeTheirIntentAndClose() {
        for (Class<? extends Activity> screen : List.of(WXEntryActivity.class, WXPayEntryActivity.class)) {
            Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("_wxapi_command_type", 5);
            // Only onCreate runs, so the finish has to come from creation itself.
            Activity activity = Robolectric.buildActivity(screen, intent).create().get();
            assertEquals(5, activity.getIntent().getIntExtra("_wxapi_command_type", 0));
            // The class name shows which screen stayed open.
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
