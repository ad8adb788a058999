package com.seltalia.bcurd.ui.widgets.countdowntimer

import android.os.CountDownTimer

/**
 * A count-down on the main thread, built on [CountDownTimer]: after start() it calls onTick right
 * away and then every [countDownInterval] ms, and onFinish once [millisInFuture] ms have passed.
 * stop() cancels it, so onFinish is not called.
 */
class CountDownTimerSupport(millisInFuture: Long, countDownInterval: Long) {
    private var listener: OnCountDownTimerListener? = null

    private val timer = object : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            listener?.onTick(millisUntilFinished)
        }

        override fun onFinish() {
            listener?.onFinish()
        }
    }

    fun setOnCountDownTimerListener(listener: OnCountDownTimerListener) {
        this.listener = listener
    }

    fun start() {
        timer.start()
    }

    fun stop() {
        timer.cancel()
    }
}
