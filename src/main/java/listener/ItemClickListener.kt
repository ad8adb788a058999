package listener

import android.view.View

/**
 * Reports a tap on a list row: the row's view and its adapter position.
 */
interface ItemClickListener {
    fun onItemClick(view: View?, position: Int)
}
