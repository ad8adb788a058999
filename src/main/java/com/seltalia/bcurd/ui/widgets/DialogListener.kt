package com.seltalia.bcurd.ui.widgets

import android.app.Dialog
import android.view.View

/**
 * Click callback of the app's dialogs. Every dialog calls [onClick] with itself and the clicked
 * view; by default that is forwarded to the one-argument [onClick], so a listener may override
 * whichever form it needs.
 */
abstract class DialogListener {

    /** Called with the clicked view when the two-argument form is not overridden. */
    open fun onClick(v: View) {}

    /** Called by the dialog with itself (so the listener can dismiss it) and the clicked view. */
    open fun onClick(dialog: Dialog?, v: View?) {
        if (v != null) onClick(v)
    }
}
