package extension

import androidx.recyclerview.widget.RecyclerView

/**
 * Sets the layout manager and the adapter in one call and returns this RecyclerView, so more
 * set-up (an item decoration) can be chained.
 */
fun RecyclerView.init(
    layoutManager: RecyclerView.LayoutManager,
    adapter: RecyclerView.Adapter<*>
): RecyclerView {
    this.layoutManager = layoutManager
    this.adapter = adapter
    return this
}
