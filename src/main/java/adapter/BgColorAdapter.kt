/*
 * Shows a list of color strings as BgChooseView rows and marks the row whose index equals
 * selectedIndex as checked. A tap does not change the check mark by itself: the row only reports
 * its position to mOnItemClickListener. The caller must then call setSelectedIndex, which redraws
 * every row.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.bcurd.R
import com.seltalia.bcurd.ui.widgets.BgChooseView

class BgColorAdapter(
    private val dataList: List<String>
) : RecyclerView.Adapter<BgColorAdapter.ColorViewHolder>() {

    /**
     * Starts at 0, so the first color is shown checked before any selection is made.
     */
    private var selectedIndex = 0

    // 定义点击事件接口
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    // 声明点击事件监听器
    lateinit var mOnItemClickListener: OnItemClickListener

    // 设置选中的位置
    fun setSelectedIndex(position: Int) {
        selectedIndex = position
        // Every row is rebound so that both the old and the new checked row update.
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val colorView = itemView.findViewById<BgChooseView>(R.id.bcv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_bg_color, parent, false)
        return ColorViewHolder(view)
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.colorView.setColor(dataList[position])
        holder.colorView.setChecked(position == selectedIndex)

        holder.itemView.setOnClickListener {
            // The position captured when the row was bound is the one passed on.
            mOnItemClickListener.onItemClick(position)
        }
    }

    override fun getItemCount(): Int = dataList.size
}
