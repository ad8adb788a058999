package com.seltalia.bcurd.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.Window
import android.widget.TextView
import com.seltalia.bcurd.R

/**
 * Bottom dialog to pick where a photo comes from: 拍照 (type 0), 从相册选择 (type 1) or 取消,
 * which only dismisses. The listener dismisses the dialog after a choice.
 */
class PhotoDialog(activity: Activity) : Dialog(activity) {

    /** Receives the chosen source: 0 camera, 1 gallery. */
    interface OnChangePhotoListener {
        fun onChangePhoto(type: Int)
    }

    private var listener: OnChangePhotoListener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_photo)
        setupWindow(1f, Gravity.BOTTOM)
        findViewById<TextView>(R.id.tv_dialog_photo_camera)!!.setOnClickListener { choose(0) }
        findViewById<TextView>(R.id.tv_dialog_photo_gallery)!!.setOnClickListener { choose(1) }
        findViewById<TextView>(R.id.tv_dialog_photo_cancel)!!.setOnClickListener { dismiss() }
    }

    fun setOnChangePhotoListener(listener: OnChangePhotoListener) {
        this.listener = listener
    }

    private fun choose(type: Int) {
        val l = listener
        if (l == null) dismiss() else l.onChangePhoto(type)
    }
}
