/*
 * Checks TimerDelegate's countdown on Robolectric's main looper. The tick listener gets the
 * seconds left, the first one at once and then one each second, and the end listener fires once.
 */
package com.oblarix.core

import android.app.Application
import android.os.Looper
import com.oblarix.core.utils.timer.TimerDelegate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TimerDelegateTest {
    private val ticks = mutableListOf<Long>()
    private var ends = 0
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * This is built per test instance, so ticks and ends start empty in each test.
     */
    private val timer = TimerDelegate.newInstance().apply {
        setTimerListener { ticks.add(it) }
        setEndTimerListener { ends++ }
        duration = 3
        isCountDown = true
    }

    @Test
    fun countsDownOncePerSecondThenEnds() {
        timer.startTimer()
        looper.idle()
        // The first tick, 3, arrives without any time passing.
        assertEquals(listOf(3L), ticks)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(3L, 2L), ticks)
        // Ticks 3, 2 and 1 come at seconds 0, 1 and 2, and by second 3 the end listener has fired
        // once.
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(listOf(3L, 2L, 1L), ticks)
        assertEquals(1, ends)
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(3, ticks.size)
        assertEquals(1, ends)
    }

    @Test
    fun stopEndsTheTicksAndRestartBeginsAgain() {
        timer.startTimer()
        looper.idleFor(Duration.ofSeconds(1))
        // Stopping halts the ticks without calling the end listener. A restart counts from
        // duration 3 again.
        timer.stopTimer()
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(listOf(3L, 2L), ticks)
        assertEquals(0, ends)
        timer.startTimer()
        looper.idle()
        assertEquals(listOf(3L, 2L, 3L), ticks)
    }
}
