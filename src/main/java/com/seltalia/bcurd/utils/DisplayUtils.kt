package com.seltalia.bcurd.utils

import android.content.res.Resources

/**
 * Unit conversion with the system display metrics (no context needed).
 */
object DisplayUtils {

    fun dp2px(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
