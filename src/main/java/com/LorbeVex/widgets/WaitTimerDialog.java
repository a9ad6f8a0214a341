/*
 * Dialog that shows an elapsed waiting time as hh:mm:ss, counting up by one second per tick from
 * the value given to setElapsedMillis. A button asks the TripInProgressView listener to call the
 * driver. Counting starts in onStart, and onStop removes the pending tick.
 */
package com.LorbeVex.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.LorbeVex.R;
import com.LorbeVex.tripinprogress.TripInProgressView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class WaitTimerDialog extends Dialog implements View.OnClickListener {

    private FontTextView timerView;
    private boolean running;

    private Handler handler;
    private Runnable runnable;

    private AtomicLong elapsedMillis = new AtomicLong();

    private TripInProgressView listener;

    public WaitTimerDialog(Context context) {
        super(context);
    }

    public void setListener(TripInProgressView listener) {
        this.listener = listener;
    }

    public void setElapsedMillis(long elapsedMillis) {
        this.elapsedMillis.set(elapsedMillis);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cv_neg:
                // setListener must have been called before this button is clicked.
                listener.callDriver();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dia_waiting);

        timerView = findViewById(R.id.tv_wait_tim);

        findViewById(R.id.cv_neg).setOnClickListener(this);

        running = true;
        handler = new Handler();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new runnable is built on each start, and onStop removes the current one.
        runnable = new Runnable() {
            @Override
            public void run() {
                // The first tick runs as soon as onStart posts it and already adds a second, so a
                // start value of 0 first shows 00:00:01.
                long newValue = elapsedMillis.get() + 1000;
                elapsedMillis.set(newValue);
                // Hours are not wrapped at 24. For example, 3725000 ms shows as 01:02:05: 1 hour,
                // 62 % 60 = 2 minutes, 3725 % 60 = 5 seconds.
                String text = String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(newValue),
                        TimeUnit.MILLISECONDS.toMinutes(newValue) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(newValue) % TimeUnit.MINUTES.toSeconds(1)
                );
                timerView.setText(text);
                // Re-posts itself every second while running is true.
                if (running) {
                    handler.postDelayed(this, 1000);
                } else {
                    handler.removeCallbacks(this);
                }
            }
        };

        handler.post(runnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
