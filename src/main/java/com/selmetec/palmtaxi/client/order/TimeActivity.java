/*
 * Asks for a time of day and returns it as a timestamp. onCreate records the opening time, works
 * out the allowed window and presets the picker. done turns the picked hour and minute into a time
 * on the current or next day and returns it only if it lies inside the window. back returns
 * RESULT_CANCELED with no data, and cancel returns RESULT_OK with 0.
 */
package com.selmetec.palmtaxi.client.order;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;
import com.selmetec.palmtaxi.client.utils.Utils;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.util.Calendar;
import java.util.Date;

public class TimeActivity extends BaseActivity {

    private static final String TIME_KEY = "time";

    @Bind(R.id.timePicker) TimePicker timePicker;

    private Calendar calendar;
    private Timepoint bottom;
    private long day;
    private long start;
    private long end;

    /**
     * The caller reads the value with getTimestampFromIntent.
     */
    private void finishWithResult(long value) {
        Intent intent = new Intent();
        intent.putExtra(TIME_KEY, value);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Gives 0 when the extra is missing, the same value that cancel() sends.
     */
    public static long getTimestampFromIntent(Intent intent) {
        return intent.getLongExtra(TIME_KEY, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time);
        ButterKnife.bind(this);

        // The opening time is fixed here. day, start, end and the next-day test all use it, not
        // the time of the Done tap.
        calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        // The picker starts at the time Utils.getMinTimePoint gives for the current hour and
        // minute.
        bottom = Utils.getMinTimePoint(hour, min);
        day = Utils.getStartOfDay();
        // allowed range: from one hour to twelve hours from now
        start = day + hour * 60 * 60 + (min + 60) * 60;
        end = day + (hour + 12) * 60 * 60 + (min) * 60;

        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(bottom.getHour());
        timePicker.setCurrentMinute(bottom.getMinute());
    }

    @OnClick(R.id.backButton)
    public void back() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.cancelButton)
    public void cancel() {
        finishWithResult(0);
    }

    @OnClick(R.id.doneButton)
    public void done() {
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();
        // Opened at 22:30, picking 02:00 has hour 2 below 22, so a day is added and day plus 26:00
        // is accepted. Picking 22:10 has the same hour as the opening time, stays on the current
        // day and falls below start.
        long timestamp = day + (hour * 60 * 60 + minute * 60);
        // an hour earlier than now means the next day
        if (hour < calendar.get(Calendar.HOUR_OF_DAY)) {
            timestamp += 60 * 60 * 24;
        }

        if (timestamp >= start && timestamp <= end)
            finishWithResult(timestamp);
        else
        {
            // An out-of-window pick keeps the screen open and shows the allowed range, formatted
            // by Utils.getStringFromTimestamp.
            String text = "Выберите значение между " + Utils.getStringFromTimestamp(start) + " и " + Utils.getStringFromTimestamp(end);
            showSnackbar(timePicker, text);
        }
    }

}
