package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.bcurd.R
import com.seltalia.bcurd.mvp.model.PreStyleBean
import image.ImageLoader
import listener.ItemChildClickListener

/**
 * Full-page style previews for a vertically paging list. Each page shows the style image
 * (imageUrl, or effectUrl while isOriginal is true), a 原图/效果 toggle next to it in the same
 * parent, the name and remark, and an unlock button whose text follows the lock flag. Taps on the
 * toggle and the button go to the [ItemChildClickListener].
 */
class PreStyleAdapter(
    private val data: ArrayList<PreStyleBean>,
    private val context: Context
) : RecyclerView.Adapter<PreStyleAdapter.StyleViewHolder>() {

    private var listener: ItemChildClickListener? = null

    fun setItemChildClickListener(listener: ItemChildClickListener) {
        this.listener = listener
    }

    inner class StyleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val styleView: ImageView = itemView.findViewById(R.id.iv_style)
        val changeView: TextView = itemView.findViewById(R.id.tv_change_style)
        val nameView: TextView = itemView.findViewById(R.id.tv_style_name)
        val remarkView: TextView = itemView.findViewById(R.id.tv_style_remark)
        val unlockView: Button = itemView.findViewById(R.id.btn_unlock)

        init {
            val childClick = View.OnClickListener { view ->
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) listener?.onItemChildClick(view, position)
            }
            changeView.setOnClickListener(childClick)
            unlockView.setOnClickListener(childClick)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StyleViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_pre_style, parent, false)
        return StyleViewHolder(view)
    }

    override fun onBindViewHolder(holder: StyleViewHolder, position: Int) {
        val item = data[position]
        val url = if (item.isOriginal == true) item.effectUrl else item.imageUrl
        ImageLoader.load(context, url, holder.styleView)
        holder.nameView.text = item.name.orEmpty()
        holder.remarkView.text = item.remark.orEmpty()
        holder.unlockView.text = if (item.lock == true) "解锁使用" else "立即使用"
    }

    override fun getItemCount(): Int = data.size
}
