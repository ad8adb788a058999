package listener

import android.view.View

/**
 * Reports a tap on a clickable child of a list row: the child view (callers switch on its id)
 * and the row's adapter position.
 */
interface ItemChildClickListener {
    fun onItemChildClick(view: View?, position: Int)
}
