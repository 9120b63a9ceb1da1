package com.dorsafen.days.widget.bridge;

import android.content.Context;
import android.os.Bundle;

import com.dorsafen.days.widget.WidgetHelper;

/**
 * Runs a widget task broadcast's extras as WorkManager work, off the receiver.
 */
public class HeadlessJsTaskLocal {
    private final Context mContext;

    public HeadlessJsTaskLocal(Context context) {
        mContext = context;
    }

    public void startTask(Bundle bundle) {
        WidgetHelper.startWork(mContext, "widget", bundle);
    }
}
