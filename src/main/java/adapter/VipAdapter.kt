package adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.bcurd.R
import com.seltalia.bcurd.mvp.model.VipBean

/**
 * VIP plan cards: title, price and the original price struck through. A tap only reports the
 * position; the screen then calls [setPosition] and notifyDataSetChanged, and the card at
 * [getPosition] is drawn selected. The first plan starts selected.
 */
class VipAdapter(
    private val list: List<VipBean.ListBean>
) : RecyclerView.Adapter<VipAdapter.VipViewHolder>() {

    interface OnSelectListener {
        fun onPositionSelected(position: Int)
    }

    private var selectedPosition = 0
    private var listener: OnSelectListener? = null

    fun getPosition(): Int = selectedPosition

    fun setPosition(position: Int) {
        selectedPosition = position
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        this.listener = listener
    }

    inner class VipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_vip_title)
        val priceView: TextView = itemView.findViewById(R.id.tv_vip_price)
        val originalPriceView: TextView = itemView.findViewById(R.id.tv_vip_original_price)

        init {
            originalPriceView.paintFlags = originalPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_vip, parent, false)
        return VipViewHolder(view)
    }

    override fun onBindViewHolder(holder: VipViewHolder, position: Int) {
        val plan = list[position]
        holder.titleView.text = plan.title.orEmpty()
        holder.priceView.text = "¥" + plan.price.orEmpty()
        holder.originalPriceView.text = "¥" + plan.originalPrice.orEmpty()
        // The card background and the title/price colours are selectors on the selected state.
        holder.itemView.isSelected = position == selectedPosition
        holder.itemView.setOnClickListener {
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION) listener?.onPositionSelected(index)
        }
    }

    override fun getItemCount(): Int = list.size
}
