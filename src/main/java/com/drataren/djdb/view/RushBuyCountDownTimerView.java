/*
 * Displays an hours:minutes:seconds countdown as six single-digit TextViews and ticks it down on a
 * timer. setTime writes the digits, and start makes a java.util.Timer post a message to a Handler
 * at a fixed period. The handler calls countDown on the handler's thread, which decrements the
 * displayed digits with carries, so the TextViews themselves hold the running state. When every
 * digit underflows, the view resets to zero, notifies the listener and stops the timer. The
 * setBackgroud* and setSize methods only restyle the digits and colons.
 */
package com.drataren.djdb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drataren.djdb.R;
import com.drataren.djdb.impl.TimeOverListener;
import com.drataren.djdb.utils.Logs;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class RushBuyCountDownTimerView extends LinearLayout {

    /**
     * Notified once when the countdown runs out; it may be left null, in which case the end passes
     * silently.
     */
    TimeOverListener listener;

    /**
     * The timer fires on its own thread, so it only sends a message here and the digit views are
     * changed on this handler's thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Ticks still queued when the timer stopped are dropped.
            if (timer != null) {
                countDown();
            }
        }
    };


    private TextView tv_hour_decade;
    private TextView tv_hour_unit;
    private TextView tv_min_decade;
    private TextView tv_min_unit;
    private TextView tv_sec_decade;
    private TextView tv_sec_unit;
    private TextView maohao1;
    private TextView maohao2;

    /**
     * Written only by setTime. countDown reads and writes the TextViews instead, so these values
     * stop matching the display once ticking starts.
     */
    private int hour_decade;
    private int hour_unit;
    private int min_decade;
    private int min_unit;
    private int sec_decade;
    private int sec_unit;

    private Context context;
    private Timer timer;
    private boolean isGone;

    public void setTimeOverListener(TimeOverListener listener){
        this.listener = listener;
    }

    public void setGone(boolean isGone){
        this.isGone = isGone;
    }

    public RushBuyCountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout directly, which is why the
        // colon views can also be found on this.
        View v = layoutInflater.inflate(R.layout.view_countdowntimer, this);
        tv_hour_decade = (TextView) v.findViewById(R.id.tv_hour_decade);
        tv_hour_unit = (TextView) v.findViewById(R.id.tv_hour_unit);
        tv_min_decade = (TextView) v.findViewById(R.id.tv_min_decade);
        tv_min_unit = (TextView) v.findViewById(R.id.tv_min_unit);
        tv_sec_decade = (TextView) v.findViewById(R.id.tv_sec_decade);
        tv_sec_unit = (TextView) v.findViewById(R.id.tv_sec_unit);
        maohao1 = (TextView)findViewById(R.id.maohao1);
        maohao2 = (TextView)findViewById(R.id.maohao2);

    }
    @SuppressLint("NewApi")
    public void setBackgroudNull(){
        tv_hour_decade.setBackground(null);
        tv_hour_unit.setBackground(null);
        tv_min_decade.setBackground(null);
        tv_min_unit.setBackground(null);
        tv_sec_decade.setBackground(null);
        tv_sec_unit.setBackground(null);
        tv_hour_decade.setTextColor(Color.parseColor("#ff0000"));
        tv_hour_unit.setTextColor(Color.parseColor("#ff0000"));
        tv_min_decade.setTextColor(Color.parseColor("#ff0000"));
        tv_min_unit.setTextColor(Color.parseColor("#ff0000"));
        tv_sec_decade.setTextColor(Color.parseColor("#ff0000"));
        tv_sec_unit.setTextColor(Color.parseColor("#ff0000"));
    }

    @SuppressLint("NewApi")
    public void setBackgroudWhite(){
        tv_hour_decade.setBackground(null);
        tv_hour_unit.setBackground(null);
        tv_min_decade.setBackground(null);
        tv_min_unit.setBackground(null);
        tv_sec_decade.setBackground(null);
        tv_sec_unit.setBackground(null);
        maohao1.setTextColor(Color.parseColor("#ffffff"));
        maohao2.setTextColor(Color.parseColor("#ffffff"));
        tv_hour_decade.setTextColor(Color.parseColor("#ffffff"));
        tv_hour_unit.setTextColor(Color.parseColor("#ffffff"));
        tv_min_decade.setTextColor(Color.parseColor("#ffffff"));
        tv_min_unit.setTextColor(Color.parseColor("#ffffff"));
        tv_sec_decade.setTextColor(Color.parseColor("#ffffff"));
        tv_sec_unit.setTextColor(Color.parseColor("#ffffff"));
        // TextView.setTextSize(float) takes scaled pixels, so this is 18sp for digits and colons
        // alike.
        setSize(18);
    }
    @SuppressLint("NewApi")
    public void setBackgroudRed(){
        tv_hour_decade.setBackground(null);
        tv_hour_unit.setBackground(null);
        tv_min_decade.setBackground(null);
        tv_min_unit.setBackground(null);
        tv_sec_decade.setBackground(null);
        tv_sec_unit.setBackground(null);
        maohao1.setTextColor(Color.parseColor("#ff0000"));
        maohao2.setTextColor(Color.parseColor("#ff0000"));
        tv_hour_decade.setTextColor(Color.parseColor("#ff0000"));
        tv_hour_unit.setTextColor(Color.parseColor("#ff0000"));
        tv_min_decade.setTextColor(Color.parseColor("#ff0000"));
        tv_min_unit.setTextColor(Color.parseColor("#ff0000"));
        tv_sec_decade.setTextColor(Color.parseColor("#ff0000"));
        tv_sec_unit.setTextColor(Color.parseColor("#ff0000"));
        setSize(18);
    }
    public void setSize(float f){
        tv_hour_decade.setTextSize(f);
        tv_hour_unit.setTextSize(f);
        tv_min_decade.setTextSize(f);
        tv_min_unit.setTextSize(f);
        tv_sec_decade.setTextSize(f);
        tv_sec_unit.setTextSize(f);
        maohao1.setTextSize(f);
        maohao2.setTextSize(f);
    }

    /**
     * time is the tick period in milliseconds, and the zero delay makes the first decrement happen
     * straight away. A call while a timer already runs is ignored, including its new period.
     */
    public void start(int time) {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, 0, time);
        }
    }

    public void stop(){
        if (timer != null){

            // Cancelling stops future ticks, and nulling the field lets start schedule again and
            // makes the handler drop ticks still queued.
            timer.cancel();
            timer = null;
        }
    }

    public void setTime(int hour, int min, int sec) {
        // Accepts hours and minutes 0 to 59 and seconds 0 to 99. Anything else throws before any
        // digit changes.
        if (hour >= 60 || min >= 60 || sec >= 100 ||
                hour < 0 || min < 0 || sec < 0) {
            throw new RuntimeException("Time format is error,please check out your code");
        }
        // Splits each value into tens and units, e.g. hour 23 gives 23 / 10 = 2 and 23 - 20 = 3.
        hour_decade = hour / 10;
        hour_unit = hour - hour_decade * 10;
        min_decade = min / 10;
        min_unit = min - min_decade * 10;
        sec_decade = sec / 10;
        sec_unit = sec - sec_decade * 10;
        tv_hour_decade.setText("" + hour_decade);
        tv_hour_unit.setText("" + hour_unit);
        tv_min_decade.setText("" + min_decade);
        tv_min_unit.setText("" + min_unit);
        tv_sec_decade.setText("" + sec_decade);
        tv_sec_unit.setText("" + sec_unit);
    }

    // Decrements the lowest digit and carries into the next one; the timer ends when the hour tens digit wraps,
    // and the digits, all wrapped by then, are set back to zero
    private void countDown() {
        // Each step decrements one digit and moves on only when it wrapped. For example, 00:00:10
        // has its seconds unit go from 0 to 9 with a carry, then its seconds tens go from 1 to 0,
        // showing 00:00:09. From 00:00:00 every digit wraps, which reaches the final branch.
        if (!isCarry4Unit(tv_sec_unit)) {
        } else if (!isCarry10Decade(tv_sec_decade)) {
        } else if (!isCarry4Unit(tv_min_unit)) {
        } else if (!isCarry4Decade(tv_min_decade)) {
        } else if (!isCarry4Unit(tv_hour_unit)) {
        } else if (!isCarry4Decade(tv_hour_decade)) {
        }else {
            setTime(0, 0, 0);
            // The listener is called before stop, so it still sees the timer as running.
            if (listener != null){
                Logs.e("timeOver","over");
                listener.onTimeOver();
            }
            stop();
        }
    }

    /**
     * Decrements the number shown in tv and wraps below zero to 5, returning true so the caller
     * carries into the next digit. It relies on tv holding a decimal integer, as setTime writes.
     */
    private boolean isCarry4Decade(TextView tv) {
        int a = Integer.valueOf(tv.getText().toString());
        a -= 1;
        if (a < 0) {
            a = 5;
            tv.setText("" + a);
            return true;
        } else {
            tv.setText("" + a);
            return false;
        }
    }

    /**
     * Decrements the digit in tv and wraps below zero to 9, returning true on the wrap.
     */
    private boolean isCarry10Decade(TextView tv) {
        int a = Integer.valueOf(tv.getText().toString());
        a -= 1;
        if (a < 0) {
            a = 9;
            tv.setText("" + a);
            return true;
        } else {
            tv.setText("" + a);
            return false;
        }
    }

    /**
     * Decrements a units digit and wraps below zero to 9, returning true so the next-higher digit
     * is decremented too.
     */
    private boolean isCarry4Unit(TextView tv) {
        int a = Integer.valueOf(tv.getText().toString());
        a -= 1;
        if (a < 0) {
            a = 9;
            tv.setText("" + a);
            return true;
        } else {
            tv.setText("" + a);
            return false;
        }
    }

}
