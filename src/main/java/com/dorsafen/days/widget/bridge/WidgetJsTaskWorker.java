package com.dorsafen.days.widget.bridge;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dorsafen.days.widget.WidgetHelper;

/**
 * In the full app this work starts a React Native task, which these sources don't hold; here a
 * "refresh" redraws every placed widget from the stored data.
 */
public class WidgetJsTaskWorker extends Worker {

    public WidgetJsTaskWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        if ("refresh".equals(getInputData().getString("type"))) {
            WidgetHelper.reloadAllTimelines(getApplicationContext());
        }
        return Result.success();
    }
}
