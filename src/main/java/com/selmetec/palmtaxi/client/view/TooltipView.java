/*
 * Shows a four-digit display, either as an MM:SS countdown or as a plain number, together with an
 * info text line. setSeconds and setValue set the digits directly. startTimer runs a
 * CountDownTimer: on each tick it decrements the shared seconds field and redraws it, and it
 * reports its own remaining time to an optional TimerListener. The displayed count and the timer
 * duration are independent. The display counts down from the last setSeconds value and stops at
 * zero, while the timer runs for the seconds passed to startTimer.
 */
package com.selmetec.palmtaxi.client.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selmetec.palmtaxi.client.R;

/**
 * Таймер. виджет, который отображает текстовое сообщение.
 * 1. Показывает обратный отчет времени себя и дополнительного текста
 * 2. Может показывать числовое значение
 */

public class TooltipView extends LinearLayout {

    public interface TimerListener {
        void onTimerTick(long secondsRemaining);

        void onTimerFinish();
    }

    @Bind(R.id.infoTextView)
    TextView infoTextView;

    @Bind(R.id.digit1TextView)
    TextView digit1TextView;

    @Bind(R.id.digit2TextView)
    TextView digit2TextView;

    @Bind(R.id.digit3TextView)
    TextView digit3TextView;

    @Bind(R.id.digit4TextView)
    TextView digit4TextView;

    @Bind(R.id.timeSeparator)
    TextView timeSeparator;

    private CountDownTimer timer;

    /**
     * The value currently shown as a countdown; setValue zeroes it so that timer ticks stop
     * redrawing over a plain number.
     */
    private int seconds;

    private TimerListener listener;

    /**
     * The same object as this view, since inflate with a non-null root returns that root.
     */
    View rootView;

    public TooltipView(Context context) {
        super(context);
        init(context);
    }

    public TooltipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.time_tooltip_view, this);
        ButterKnife.bind(rootView);
    }

    public void setInfoText(String text) {
        infoTextView.setText(text);
    }

    public String getInfoText() {
        return (String) infoTextView.getText();
    }

    public void setSeconds(int seconds) {
        // Negative input is clamped, so -5 shows 00:00.
        this.seconds = (seconds < 0) ? 0 : seconds;
        drawTime(this.seconds);
        timeSeparator.setVisibility(View.VISIBLE);
    }

    /**
     * Splits value into thousands, hundreds, tens and units: 1234 gives 1, 2, 3, 4. A value of
     * 10000 or more puts all leading digits into the first view, so 12345 gives 12, 3, 4, 5.
     */
    public void setValue(int value) {
        this.seconds = 0;
        digit1TextView.setText(Integer.toString(value / 1000));
        digit2TextView.setText(Integer.toString(value % 1000 / 100));
        digit3TextView.setText(Integer.toString(value % 100 / 10));
        digit4TextView.setText(Integer.toString(value % 10));
        timeSeparator.setVisibility(View.GONE);
    }

    public boolean isTimerActive() {
        return timer != null;
    }

    public void startTimer(int seconds) {
        stopTimer();
        // Ticks every 1000 ms for seconds*1000 ms in total. The previous timer is cancelled first,
        // so only one instance drives the display.
        timer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left on this timer, truncated (59400 ms gives 59); this value goes
                // to the listener and is not drawn.
                int secondsRemain = (int) (millisUntilFinished / 1000);
                if (TooltipView.this.seconds > 0) {
                    TooltipView.this.seconds--;
                    drawTime(TooltipView.this.seconds);
                }
                if (listener != null)
                    listener.onTimerTick(secondsRemain);
            }

            @Override
            public void onFinish() {
                // Draws zero regardless of the seconds field, which keeps its last value.
                drawTime(0);
                if (listener != null)
                    listener.onTimerFinish();
                // Cleared after the listener runs, so isTimerActive() is still true inside
                // onTimerFinish; a timer the listener started there is kept.
                if (timer == this)
                    timer = null;
            }
        };
        timer.start();
    }


    /**
     * Cancelling does not call onFinish, so the listener gets no onTimerFinish after a stop.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setTimerListener(TimerListener listener) {
        this.listener = listener;
    }

    /**
     * Converts seconds to MM:SS, capping the minutes at 99 but not the seconds part: 125 gives
     * 02:05 and 6005 gives 99:05.
     */
    public void drawTime(int seconds){
        int minutes = seconds / 60;
        int secondsRemain = seconds % 60;

        if(minutes > 99)
            minutes = 99;

        digit1TextView.setText(Integer.toString(minutes / 10));
        digit2TextView.setText(Integer.toString(minutes % 10));
        digit3TextView.setText(Integer.toString(secondsRemain / 10));
        digit4TextView.setText(Integer.toString(secondsRemain % 10));
    }

}
