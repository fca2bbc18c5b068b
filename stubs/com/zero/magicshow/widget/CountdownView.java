// Stand-in for magicshow's CountdownView: shows the seconds of the countdown, counts down once a
// second, then calls its listener.
package com.zero.magicshow.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CountdownView extends AppCompatTextView {

    public interface OnCountdownListener {
        void onCountdownEnd();
    }

    private OnCountdownListener listener;
    private int remaining;
    private final Runnable tick = this::tick;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSecond(String second) {
        setText(second);
    }

    public void setListener(OnCountdownListener listener) {
        this.listener = listener;
    }

    /** Starts counting down from the given seconds. */
    public void start(int seconds) {
        removeCallbacks(tick);
        remaining = seconds;
        setText(String.valueOf(remaining));
        postDelayed(tick, 1000);
    }

    private void tick() {
        remaining--;
        if (remaining > 0) {
            setText(String.valueOf(remaining));
            postDelayed(tick, 1000);
        } else {
            setText("");
            if (listener != null) {
                listener.onCountdownEnd();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
