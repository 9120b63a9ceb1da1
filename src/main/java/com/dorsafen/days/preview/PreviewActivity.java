/*
 * Shows a fixed, in-memory list of sample countdown rows and returns to MainActivity when the
 * backLaunch view is tapped. onCreate fills mCountDays and hands it to CountDayAdapter, which
 * binds each row to today's date shifted by the entry's delta. Tapping a row calls
 * onCountDayClick, which opens a non-cancelable dialog repeating the name and the day count.
 * Nothing here is read from or saved to storage.
 */
package com.dorsafen.days.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsafen.days.MainActivity;
import com.dorsafen.days.R;
import com.dorsafen.days.widget.WidgetHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PreviewActivity extends Activity {
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final List<PreviewCountDay> mCountDays = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // List order is display order. Delta counts days from today: 0 means today, and -30 means
        // a date 30 days ahead, which the row prints as today plus 30 under the 还有 prefix.
        mCountDays.add(new PreviewCountDay("小测验", R.drawable.pencil_and_ruler, "#51A4ED", R.drawable.frame_blue, 0));
        mCountDays.add(new PreviewCountDay("英语复习", R.drawable.blocks, "#B1A2FF", R.drawable.frame_purple, 0));
        // A null entry becomes a blank spacer row in getView, which gives it no click listener.
        mCountDays.add(null);
        mCountDays.add(new PreviewCountDay("远行", R.drawable.pinwheel, "#52BFC3", R.drawable.frame_green, -30));
        mCountDays.add(new PreviewCountDay("纪念日", R.drawable.valentine, "#FF6BAE", R.drawable.frame_pink, -33));
        mCountDays.add(new PreviewCountDay("体育测验", R.drawable.shoe, "#00000000", R.drawable.frame_none, -48));
        mCountDays.add(new PreviewCountDay("生日", R.drawable.heart, "#FF6BAE", R.drawable.frame_pink, -60));
        setContentView(R.layout.app_preview);
        ((ListView) findViewById(R.id.list)).setAdapter(new CountDayAdapter(this, mCountDays));
        findViewById(R.id.backLaunch).setOnClickListener((v) -> goMainActivity());
    }

    private void goMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // MainActivity starts without animation, and this activity is finished 100 ms later rather
        // than at once.
        new Handler().postDelayed(this::finish, 100);
    }

    private void onCountDayClick(final PreviewCountDay countDay) {
        try {
            // A click can still arrive while the activity is closing, for example during the 100
            // ms after goMainActivity, and no dialog is shown then.
            if (isFinishing()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            View view = View.inflate(this, R.layout.preview_alert, null);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            dialog.show();
            // The width is set only after show(), at 80% of the launch_window width, so a 1000 px
            // window gives an 800 px dialog. If the view is missing, the default width stays, and
            // a failure here is logged without stopping the text binding below.
            try {
                View window = findViewById(R.id.launch_window);
                if (window != null) {
                    int alertWidth = (int)(0.8 * window.getWidth());
                    dialog.getWindow().setLayout(alertWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            } catch (Exception e) {
                Log.e("PreviewActivity", "setDialog width error", e);
            }
            ((TextView)view.findViewById(R.id.title)).setText(countDay.getName());
            int delta = countDay.getDelta();
            // Same wording as the list row: delta -33 gives "还有 33 天" and delta 12 gives "已有 12
            // 天".
            if (delta == 0) {
                ((TextView)view.findViewById(R.id.message)).setText("今天");
            } else {
                ((TextView)view.findViewById(R.id.message)).setText(String.format("%s %d 天", delta < 0 ? "还有" : "已有", Math.abs(delta)));
            }
            // Both buttons only dismiss, and setCancelable(false) means back presses and outside
            // taps leave the dialog open.
            view.findViewById(R.id.btn_cancel).setOnClickListener((v) -> dialog.dismiss());
            view.findViewById(R.id.btn_accept).setOnClickListener((v) -> dialog.dismiss());
        } catch (Exception ignored) {}
    }

    /**
     * Resource id 0 is passed because getView inflates its own layouts and never uses the
     * adapter's default one.
     */
    public class CountDayAdapter extends ArrayAdapter<PreviewCountDay> {
        public CountDayAdapter(Context context, List<PreviewCountDay> countDays) {
            super(context, 0, countDays);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The time is taken at each bind, so a row bound after midnight shows the next day's
            // date.
            Date now = new Date();
            final PreviewCountDay countDay = getItem(position);
            // Spacer rows are inflated fresh and skip all the binding below. A recycled spacer
            // view has no dot, so a countdown row inflates its own layout instead.
            if (countDay == null) {
                return LayoutInflater.from(getContext()).inflate(R.layout.widget_blank_item, parent, false);
            } else  if (convertView == null || convertView.findViewById(R.id.dot) == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.widget_item, parent, false);
            }
            // The dot is drawn opaque in the color and then given the color's alpha, so
            // "#00000000" leaves it fully transparent.
            WidgetHelper.tintColor(convertView.findViewById(R.id.dot), Color.parseColor(countDay.getColor()));
            ((ImageView)convertView.findViewById(R.id.icon_background)).setImageResource(countDay.getFrame());
            ((ImageView)convertView.findViewById(R.id.icon)).setImageResource(countDay.getIcon());
            int delta = countDay.getDelta();
            Calendar day = Calendar.getInstance();
            day.setTime(now);
            // Subtracting delta turns the offset into a date: delta -48 moves 48 days forward from
            // today.
            day.add(Calendar.DAY_OF_MONTH, -delta);
            ((TextView)convertView.findViewById(R.id.name)).setText(countDay.getName());
            ((TextView)convertView.findViewById(R.id.date)).setText(DATE_FORMAT.format(day.getTime()));
            // Both visibilities are set in each branch because a recycled view may still carry the
            // other state from its previous row.
            if (delta == 0) {
                convertView.findViewById(R.id.today).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.delta).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.today).setVisibility(View.GONE);
                convertView.findViewById(R.id.delta).setVisibility(View.VISIBLE);
                ((TextView)convertView.findViewById(R.id.delta_prefix)).setText(delta < 0 ? "还有" : "已有");
                ((TextView)convertView.findViewById(R.id.delta_count)).setText(String.valueOf(Math.abs(delta)));
            }
            // The listener is set on every bind so that a recycled view opens the dialog for its
            // current item.
            convertView.setOnClickListener((v) -> onCountDayClick(countDay));
            return convertView;
        }
    }
}
