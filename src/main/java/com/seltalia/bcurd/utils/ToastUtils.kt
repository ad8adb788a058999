/*
 * Shows a message briefly as a short toast in the given context.
 */
package com.seltalia.bcurd.utils

import android.content.Context
import android.widget.Toast

/**
 * Short toasts.
 */
object ToastUtils {

    fun showToast(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
