package com.oblarix.core.utils.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-second timer on the main thread that runs for duration seconds. Counting down, the
 * listener hears duration, duration - 1, ... 1; counting up it hears 0, 1, ... duration - 1. After
 * the last second the end listener is called. Starting again restarts it.
 */
public class TimerDelegate {
    private static final long TICK_MS = 1000L;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ITimerListener mTimerListener;
    private EndTimerListener mEndTimerListener;
    private long mDuration = 0;
    private boolean mCountDown = false;
    private long mPassed = 0;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mPassed >= mDuration) {
                if (mEndTimerListener != null) {
                    mEndTimerListener.onTheEnd();
                }
                return;
            }
            if (mTimerListener != null) {
                mTimerListener.onTimer(mCountDown ? mDuration - mPassed : mPassed);
            }
            mPassed++;
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    public static TimerDelegate newInstance() {
        return new TimerDelegate();
    }

    public void setTimerListener(ITimerListener listener) {
        mTimerListener = listener;
    }

    public void setEndTimerListener(EndTimerListener listener) {
        mEndTimerListener = listener;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * @param duration seconds
     */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    public boolean isCountDown() {
        return mCountDown;
    }

    public void setCountDown(boolean countDown) {
        mCountDown = countDown;
    }

    public void setIsCountDown(boolean countDown) {
        setCountDown(countDown);
    }

    public void startTimer() {
        stopTimer();
        mPassed = 0;
        mHandler.post(mTick);
    }

    /**
     * Stops the ticks; the end listener is not called.
     */
    public void stopTimer() {
        mHandler.removeCallbacks(mTick);
    }
}
