package com.seltalia.bcurd.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import com.seltalia.bcurd.R

/**
 * Permission note shown once at startup: it explains that the app will ask for the camera and
 * storage permissions, links the user agreement and the privacy policy, and has a back and a
 * next button. It cannot be cancelled; every click goes to the listener, which dismisses it.
 */
class PowerDialog(activity: Activity, private val listener: DialogListener) : Dialog(activity) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_power)
        setupWindow(0.85f)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val click = View.OnClickListener { listener.onClick(this, it) }
        findViewById<View>(R.id.tv_dialogper_agreement)!!.setOnClickListener(click)
        findViewById<View>(R.id.tv_dialogper_policy)!!.setOnClickListener(click)
        findViewById<View>(R.id.btn_dialogper_back)!!.setOnClickListener(click)
        findViewById<View>(R.id.btn_dialogper_next)!!.setOnClickListener(click)
    }
}
