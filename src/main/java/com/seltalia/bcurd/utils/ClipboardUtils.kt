package com.seltalia.bcurd.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.seltalia.bcurd.MintsApplication

/**
 * Puts plain text on the system clipboard through the application context.
 */
object ClipboardUtils {

    fun copy(text: String?) {
        val context = MintsApplication.getContext()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
