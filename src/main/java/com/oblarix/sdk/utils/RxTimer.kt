/*
 * Runs a callback at a fixed rate on a daemon timer thread. One lazily created shared instance
 * means every caller uses the same timer and the same cancel.
 */
package com.oblarix.sdk.utils

import com.oblarix.sdk.tingle.Tingle
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

class RxTimer private constructor(){

    private var timer: Timer? = null
    private var isInterval: Boolean = false

    fun cancel() {
        isInterval = false
        if (timer != null) {
            timer?.cancel()
        }
        timer = null
    }

      fun interval(milliSeconds: Long, call: (time: Long) -> Unit)  {
        // Later calls are ignored until cancel is called. The first tick fires at once, and each
        // tick passes its scheduled time to the callback on the timer thread.
        if (isInterval) return
        isInterval = true
        timer = fixedRateTimer("RxTimer_" + Tingle.configurator.gameId, true, 0L, milliSeconds) {
            call(scheduledExecutionTime())
        }
    }

    companion object{
        private const val TAG = "RxTimer"
        private var mRxTimer: RxTimer? = null
        @JvmStatic
        fun getInstance(): RxTimer {
            return mRxTimer ?: RxTimer().also {
                mRxTimer = it
            }
        }
    }
}
