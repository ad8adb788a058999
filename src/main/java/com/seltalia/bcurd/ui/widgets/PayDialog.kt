package com.seltalia.bcurd.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import com.seltalia.bcurd.R

/**
 * Bottom dialog to choose WeChat or Alipay. WeChat is selected at first; [payChannel] is
 * "weixin" or "alipay" after the user's choice. The pay button (`tv_dialogpay_pay`) goes to the
 * listener.
 */
class PayDialog(context: Context, private val listener: DialogListener) : Dialog(context) {

    /** The chosen channel: "weixin" or "alipay". */
    var payChannel: String? = CHANNEL_WEIXIN

    private val weixinRow: View
    private val alipayRow: View

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_pay)
        setupWindow(1f, Gravity.BOTTOM)
        weixinRow = findViewById<View>(R.id.ll_dialogpay_weixin)!!
        alipayRow = findViewById<View>(R.id.ll_dialogpay_alipay)!!
        weixinRow.setOnClickListener { select(CHANNEL_WEIXIN) }
        alipayRow.setOnClickListener { select(CHANNEL_ALIPAY) }
        findViewById<View>(R.id.tv_dialogpay_pay)!!.setOnClickListener { listener.onClick(this, it) }
        select(CHANNEL_WEIXIN)
    }

    /** Marks the row of [channel] selected (the row and its radio mark draw their selected state). */
    private fun select(channel: String) {
        payChannel = channel
        // setSelected passes the state on to the row's children, so the radio mark follows.
        weixinRow.isSelected = channel == CHANNEL_WEIXIN
        alipayRow.isSelected = channel == CHANNEL_ALIPAY
    }

    companion object {
        private const val CHANNEL_WEIXIN = "weixin"
        private const val CHANNEL_ALIPAY = "alipay"
    }
}
