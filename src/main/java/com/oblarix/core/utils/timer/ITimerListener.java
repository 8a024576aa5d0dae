package com.oblarix.core.utils.timer;

/**
 * Hears each tick of a TimerDelegate: the seconds left when counting down, else the seconds
 * passed.
 */
public interface ITimerListener {
    void onTimer(long counter);
}
