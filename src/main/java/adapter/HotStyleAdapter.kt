/*
 * Binds HotStyleBean entries into rows with a rounded image, a title and a detail text. The image
 * is loaded through ImageLoader. Row clicks go to an ItemClickListener with the row view and its
 * position. Unlike the other adapters, it checks whether the listener has been set, so clicks made
 * before setOnItemClickListener is called are silently dropped.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.seltalia.bcurd.R
import com.seltalia.bcurd.mvp.model.HotStyleBean
import listener.ItemClickListener
import image.ImageLoader

class HotStyleAdapter(
    val context: Context,
    private val dataList: ArrayList<HotStyleBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 点击事件监听器
    lateinit var mOnItemClickListener: ItemClickListener

    fun setOnItemClickListener(listener: ItemClickListener) {
        this.mOnItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_hot_style, parent, false)
        return HotStyleViewHolder(view)
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates HotStyleViewHolder, so this cast matches every row.
        holder as HotStyleViewHolder
        val item = dataList[position]

        holder.titleView.text = item.name
        holder.detailView.text = item.remark
        // The context comes from the row view, although the constructor's context is what inflates
        // the layout.
        ImageLoader.load(holder.itemView.context, item.imageUrl, holder.imageView)

        holder.itemView.setOnClickListener {
            // This isInitialized check is what keeps an unset lateinit listener from being read.
            if (::mOnItemClickListener.isInitialized) {
                // The position is the one captured at bind time.
                mOnItemClickListener.onItemClick(holder.itemView, position)
            }
        }
    }

    inner class HotStyleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: RoundedImageView = view.findViewById(R.id.iv_img)
        val titleView: TextView = view.findViewById(R.id.tv_title)
        val detailView: TextView = view.findViewById(R.id.tv_detail)
    }
}
