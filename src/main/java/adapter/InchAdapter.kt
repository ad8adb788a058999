package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.bcurd.R

/**
 * ID-photo size chips (一寸, 二寸, …), the same shape as BgColorAdapter: a tap reports the index,
 * and the screen marks it with [setSelectedIndex]. The selected chip is filled and its text white.
 */
class InchAdapter(
    private val names: MutableList<String>
) : RecyclerView.Adapter<InchAdapter.InchViewHolder>() {

    interface InchSelectListener {
        fun onInchSelected(index: Int)
    }

    /** Starts on the first chip, like BgColorAdapter. */
    private var selectedIndex = 0
    private var listener: InchSelectListener? = null

    fun setOnItemClickListener(listener: InchSelectListener) {
        this.listener = listener
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        // Both the old and the new chip must redraw.
        notifyDataSetChanged()
    }

    inner class InchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tv_inch)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InchViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_inch, parent, false)
        return InchViewHolder(view)
    }

    override fun onBindViewHolder(holder: InchViewHolder, position: Int) {
        holder.nameView.text = names[position]
        // The chip's background and text colour are selectors keyed on the selected state.
        holder.nameView.isSelected = position == selectedIndex
        holder.itemView.setOnClickListener {
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION) listener?.onInchSelected(index)
        }
    }

    override fun getItemCount(): Int = names.size
}
