package com.seltalia.bcurd.ui.widgets.countdowntimer

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Count-down timer driven by a Handler on the main looper: after start() it calls onTick right
 * away and then every [countDownInterval] ms, and onFinish once [millisInFuture] ms have passed.
 * stop() cancels it, so onFinish is not called.
 */
class CountDownTimerSupport(
    private val millisInFuture: Long,
    private val countDownInterval: Long
) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnCountDownTimerListener? = null
    private var stopTimeInFuture = 0L
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            val left = stopTimeInFuture - SystemClock.elapsedRealtime()
            if (left <= 0) {
                running = false
                listener?.onFinish()
                return
            }
            val tickStart = SystemClock.elapsedRealtime()
            listener?.onTick(left)
            if (!running) return
            // The time onTick took is taken off the next delay, which never passes the end.
            val spent = SystemClock.elapsedRealtime() - tickStart
            var delay: Long
            if (left < countDownInterval) {
                delay = (left - spent).coerceAtLeast(0)
            } else {
                delay = countDownInterval - spent
                while (delay < 0) delay += countDownInterval
            }
            handler.postDelayed(this, delay)
        }
    }

    fun setOnCountDownTimerListener(listener: OnCountDownTimerListener) {
        this.listener = listener
    }

    /** Starts (or restarts) the count-down from [millisInFuture]. */
    fun start() {
        handler.removeCallbacks(tick)
        running = true
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture
        handler.post(tick)
    }

    /** Cancels the count-down; no further onTick or onFinish is called. */
    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }
}
