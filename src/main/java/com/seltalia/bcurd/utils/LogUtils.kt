/*
 * Logs debug lines under a caller's tag and throwables under one fixed tag.
 */
package com.seltalia.bcurd.utils

import android.util.Log

/**
 * Thin wrapper over android.util.Log.
 */
object LogUtils {
    private const val TAG = "bcurd"

    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(t: Throwable) {
        Log.e(TAG, t.message ?: t.toString(), t)
    }
}
