package com.seltalia.bcurd.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.Window
import android.widget.TextView
import com.seltalia.bcurd.R

/**
 * One-button message dialogs (a title, a message and a button that hands the click to the
 * listener, which dismisses the dialog itself).
 */
object DialogUtils {

    /** Shows a dialog whose message is centred. */
    fun showDialog(activity: Activity, msg: CharSequence, title: String, button: String, listener: DialogListener): Dialog {
        return show(activity, msg, title, button, listener, Gravity.CENTER)
    }

    /** Shows a dialog whose message is left-aligned (for longer, multi-line text). */
    fun showLeftDialog(activity: Activity, msg: CharSequence, title: String, button: String, listener: DialogListener): Dialog {
        return show(activity, msg, title, button, listener, Gravity.START or Gravity.CENTER_VERTICAL)
    }

    private fun show(
        activity: Activity,
        msg: CharSequence,
        title: String,
        button: String,
        listener: DialogListener,
        msgGravity: Int
    ): Dialog {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_message)
        dialog.setupWindow(0.8f)
        dialog.findViewById<TextView>(R.id.tv_dialog_message_title)!!.text = title
        val msgView = dialog.findViewById<TextView>(R.id.tv_dialog_message_msg)!!
        msgView.text = msg
        msgView.gravity = msgGravity
        val buttonView = dialog.findViewById<TextView>(R.id.tv_dialog_message_button)!!
        buttonView.text = button
        buttonView.setOnClickListener { listener.onClick(dialog, it) }
        dialog.show()
        return dialog
    }
}
