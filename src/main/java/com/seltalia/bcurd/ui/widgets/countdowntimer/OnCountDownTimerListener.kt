package com.seltalia.bcurd.ui.widgets.countdowntimer

/**
 * Callbacks of [CountDownTimerSupport], called on the main thread.
 */
interface OnCountDownTimerListener {

    /** Called every interval (and once at start) with the time left. */
    fun onTick(millisUntilFinished: Long)

    /** Called once when the time is up (never after stop()). */
    fun onFinish()
}
