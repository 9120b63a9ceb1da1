package com.dorsafen.days.widget.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpec;

import com.dorsafen.days.R;
import com.dorsafen.days.example.Start;
import com.dorsafen.days.widget.WidgetHelper;
import com.dorsafen.days.widget.list.ListWidgetTest;
import com.dorsafen.days.widget.simple.WidgetProvider2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

    @Test
    public void refreshControlAndDailyWorkRedrawTheWidgets() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        String json = new String(Files.readAllBytes(Paths.get("example/sample.json")), "UTF-8");
        Start.storeData(context, json);
        Start.startWorkManager();
        int id = Start.place(context, WidgetProvider2.class, R.layout.widget_main);
        assertEquals("远行", ListWidgetTest.name(Start.awaitDraw(context, id, 0)));

        // The refresh control's broadcast runs the worker, which redraws from the new data.
        Start.storeData(context, json.replace("远行", "旅行"));
        Start.awaitDraw(context, id, 0).findViewById(R.id.refresh_container).performClick();
        assertEquals("旅行", ListWidgetTest.name(Start.awaitDraw(context, id, 1)));

        joinDrawingThreads();
        WorkManager workManager = WorkManager.getInstance(context);
        List<WorkInfo> daily = workManager.getWorkInfosForUniqueWork("widget_daily_work").get();
        assertEquals(1, daily.size());
        assertEquals(WorkInfo.State.ENQUEUED, daily.get(0).getState());
        String dailyId = daily.get(0).getId().toString();
        // Room refuses the main thread: read the stored request on another.
        WorkSpec spec = Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(context)
                .getWorkDatabase().workSpecDao().getWorkSpec(dailyId)).get();
        // It runs one second after the next local midnight.
        long midnight = WidgetHelper.toDayBegin(WidgetHelper.toNextDay(new Date())).getTime();
        assertEquals(midnight + 1000, spec.calculateNextRunTime(), 500);
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfosForUniqueWork("widget_pending_work").get().get(0).getState());

        // The daily work redraws the widgets too. Once its delay is over, the job scheduler's
        // service hands it to WorkManager: the host does that step here.
        Start.storeData(context, json.replace("远行", "出游"));
        WorkManagerImpl.getInstance(context).startWork(new StartStopToken(new WorkGenerationalId(dailyId, spec.getGeneration())));
        assertEquals("出游", ListWidgetTest.name(Start.awaitDraw(context, id, 2)));

        WidgetHelper.cancelPendingWork(context, "widget");
        assertTrue(workManager.getWorkInfosForUniqueWork("widget_pending_work").get().get(0).getState().isFinished());
    }

    /** Waits for the providers' drawing threads, which end by queueing the daily work. */
    private static void joinDrawingThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) {
                thread.join();
            }
        }
    }
}
