package com.seltalia.bcurd.ui.widgets

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.WindowManager

/**
 * Makes the dialog window transparent (the layout draws its own card), [widthRatio] of the
 * screen wide and placed at [gravity]. Call after setContentView.
 */
internal fun Dialog.setupWindow(widthRatio: Float, gravity: Int = Gravity.CENTER) {
    val w = window ?: return
    w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    val width = (context.resources.displayMetrics.widthPixels * widthRatio).toInt()
    w.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
    w.setGravity(gravity)
}
