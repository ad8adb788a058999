package com.seltalia.bcurd.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.seltalia.bcurd.R

/**
 * Retention dialog shown when the user leaves the VIP screen without paying: a close icon
 * (`iv_dialog_backpay_cancel`) and a pay button (`tv_dialog_backpay`), both going to the listener.
 */
class BackPayDialog(context: Context, private val listener: DialogListener) : Dialog(context) {

    private val contentView: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_backpay)
        setupWindow(0.8f)
        contentView = findViewById<TextView>(R.id.tv_dialog_backpay_content)!!
        findViewById<View>(R.id.iv_dialog_backpay_cancel)!!.setOnClickListener { listener.onClick(this, it) }
        findViewById<View>(R.id.tv_dialog_backpay)!!.setOnClickListener { listener.onClick(this, it) }
    }

    /** Sets the message that asks the user to stay. */
    fun setContent() {
        contentView.text = "现在开通即可解锁全部特效与高清保存，确定要放弃吗？"
    }
}
