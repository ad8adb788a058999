/*
 * Lays out image choices as a fixed background row at position 0, followed by person rows. While
 * dataList holds fewer than maxCount entries, one extra trailing row is added. Person rows toggle
 * a mask and a close button through selectedPosition. Taps on a row are reported to
 * imageActionListener as select, delete or add, with the adapter position. The adapter does not
 * change dataList itself, so the caller must update the list and notify after those callbacks.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.bcurd.R
import image.ImageLoader

class ImageChooseAdapter(
    private val dataList: List<Any?>
) : RecyclerView.Adapter<ImageChooseAdapter.ImageViewHolder>() {

    interface ImageActionListener {
        fun onImageSelected(position: Int)
        fun onDeleteClick(position: Int)
        fun onAddClick(position: Int)
    }

    lateinit var imageActionListener: ImageActionListener
    /**
     * -1 means no row is selected; the private setter leaves toggleSelection as the only way to
     * change it.
     */
    var selectedPosition = -1
        private set

    /**
     * Caps the row count: below this size one extra add row is shown.
     */
    private val maxCount = 10

    fun toggleSelection(position: Int) {
        // Tapping the selected row clears it. For example, if row 2 is selected,
        // toggleSelection(2) gives -1 and toggleSelection(3) gives 3. A full rebind then removes
        // the mask from the old row.
        selectedPosition = if (selectedPosition == position) -1 else position
        notifyDataSetChanged()
    }

    fun setOnImageActionListener(listener: ImageActionListener) {
        this.imageActionListener = listener
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.item_img)
        val closeView: ImageView = itemView.findViewById(R.id.item_close)
        val maskView: View = itemView.findViewById(R.id.item_mask)
        val titleView: TextView = itemView.findViewById(R.id.tv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_choose_img, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val context = holder.itemView.context
        // A recycled row may still hold another position's mask and listeners.
        holder.maskView.visibility = View.GONE
        holder.itemView.setOnClickListener(null)
        holder.imageView.setOnClickListener(null)
        // Clearing the listener with null does not undo the clickable flag set by an earlier bind,
        // so it is reset here; setting a listener below turns it back on.
        holder.imageView.isClickable = false
        when {
            position == 0 -> {
                ImageLoader.load(context, dataList[position], holder.imageView)
                holder.closeView.visibility = View.GONE
                // An empty listener still consumes taps on the background row.
                holder.itemView.setOnClickListener {
                    // No action for the background item
                }
                holder.titleView.text="背景"
            }

            position == dataList.size -> {
                if (dataList.size == maxCount) {
                    ImageLoader.load(context, dataList[position], holder.imageView)
                    if (selectedPosition == position) {
                        holder.closeView.visibility = View.VISIBLE
                        holder.maskView.visibility = View.VISIBLE
                    } else {
                        holder.closeView.visibility = View.GONE
                        holder.maskView.visibility = View.GONE
                    }

                    holder.imageView.setOnClickListener {
                        imageActionListener.onImageSelected(position)
                    }
                    holder.closeView.setOnClickListener {
                        imageActionListener.onDeleteClick(position)
                    }
                    holder.titleView.text="人物"
                } else {
                    // This row has no entry in dataList, so it shows a fixed add icon. The whole
                    // row reports onAddClick with position equal to dataList.size.
                    ImageLoader.load(context, R.mipmap.ic_bodyseg_add, holder.imageView)
                    holder.closeView.visibility = View.GONE
                    holder.itemView.setOnClickListener {
                        imageActionListener.onAddClick(position)
                    }
                    holder.titleView.text="添加人物"
                }
            }

            else -> {
                holder.titleView.text="人物"
                ImageLoader.load(context, dataList[position], holder.imageView)
                // Only the selected person row shows the mask and the close button.
                if (selectedPosition == position) {
                    holder.closeView.visibility = View.VISIBLE
                    holder.maskView.visibility = View.VISIBLE
                } else {
                    holder.closeView.visibility = View.GONE
                    holder.maskView.visibility = View.GONE
                }

                // Taps land on the image rather than the row, so the close button receives its own
                // taps.
                holder.imageView.setOnClickListener {
                    imageActionListener.onImageSelected(position)
                }
                holder.closeView.setOnClickListener {
                    imageActionListener.onDeleteClick(position)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // For example, 3 entries give 4 rows (the last is the add row), while 10 or more entries
        // give exactly that many rows.
        return if (dataList.size >= maxCount) dataList.size else dataList.size + 1
    }
}
