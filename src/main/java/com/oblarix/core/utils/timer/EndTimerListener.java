package com.oblarix.core.utils.timer;

/**
 * Hears that a TimerDelegate has run its whole duration.
 */
public interface EndTimerListener {
    void onTheEnd();
}
