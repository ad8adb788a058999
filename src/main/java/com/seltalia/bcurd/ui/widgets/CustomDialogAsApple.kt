package com.seltalia.bcurd.ui.widgets

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.TextView
import com.seltalia.bcurd.R

/**
 * iOS-style confirm dialog: an optional title, a message and two buttons side by side
 * (`dialog_btn_left`, `dialog_btn_right`). Both clicks go to the listener, which dismisses.
 */
class CustomDialogAsApple(context: Context, private val listener: DialogListener) : Dialog(context) {

    private val titleView: TextView
    private val contentView: TextView
    private val leftView: TextView
    private val rightView: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_apple)
        setupWindow(0.75f)
        titleView = findViewById<TextView>(R.id.tv_dialog_apple_title)!!
        contentView = findViewById<TextView>(R.id.tv_dialog_apple_content)!!
        leftView = findViewById<TextView>(R.id.dialog_btn_left)!!
        rightView = findViewById<TextView>(R.id.dialog_btn_right)!!
        leftView.setOnClickListener { listener.onClick(this, it) }
        rightView.setOnClickListener { listener.onClick(this, it) }
    }

    /** Shows [title] above the message; the title row stays hidden while it is empty. */
    override fun setTitle(title: CharSequence?) {
        titleView.text = title
        titleView.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
    }

    fun setContent(content: String) {
        contentView.text = content
    }

    fun setLeft(text: String) {
        leftView.text = text
    }

    fun setRight(text: String) {
        rightView.text = text
    }
}
