/*
 * Shows one page of a GridBean list inside a BaseAdapter-backed grid. page and pageSize pick a
 * window that starts at page * pageSize, and every accessor adds that offset to the local
 * position. The selection is kept in each bean's isChecked flag, not in the adapter. getView
 * reuses convertView and keeps its child views in a GridViewHolder stored in the view's tag.
 */
package adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import com.seltalia.bcurd.R
import com.seltalia.bcurd.mvp.model.GridBean
import image.ImageLoader

/**
 * 分页显示GradView数据
 */
class GridPageAdapter(
    val context: Context,
    private val data: List<GridBean>,
    private val page: Int,
    private val pageSize: Int
) : BaseAdapter() {


    // 设置选中项
    fun setSelectedIndex(index: Int) {
        // index is an absolute index into data, not a position on this page; every other item is
        // unchecked, so at most one item stays checked.
        data.forEachIndexed { i, item ->
            item.isChecked = (i == index)
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        // Either the last, partial page or a full page. For example, with 10 items and pageSize 8,
        // page 0 gives 8 because 10 > 8, and page 1 gives 10 - 8 = 2.
        return if (data.size <= (page + 1) * pageSize)
            data.size - (page * pageSize)
        else pageSize
    }

    override fun getItem(position: Int): Any {
        return data[position + page * pageSize]
    }

    override fun getItemId(position: Int): Long {
        return (position + page * pageSize).toLong()
    }

    @SuppressLint("WrongViewCast")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: GridViewHolder
        val view: View

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_grid, null)
            holder = GridViewHolder().apply {
                container = view.findViewById(R.id.item_grid_container)
                imageView = view.findViewById(R.id.ic_my_icon)
                titleView = view.findViewById(R.id.tv_my_title)
            }
            // The holder rides in the tag so that a recycled view skips the findViewById lookups.
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as GridViewHolder
        }

        val item = data[position + page * pageSize]
        // Both branches set the color and background, so a recycled view never keeps the previous
        // item's highlight.
        if (item.isChecked) {
            holder.titleView!!.setTextColor(ContextCompat.getColor(context, R.color.main_color))
            holder.imageView!!.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_grid_selected))
        } else {
            holder.titleView!!.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.imageView!!.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_grid_unselected))
        }
        ImageLoader.load(context, item.imgSrc, holder.imageView)
        // A title of 0 gets a fixed label; any other value is shown as the number followed by a
        // suffix.
        if(item.title==0)
            holder.titleView!!.text = "原图"
        else
            holder.titleView!!.text = item.title.toString()+"岁"

        return view
    }

    inner class GridViewHolder {
        var container: LinearLayoutCompat? = null
        var imageView: ImageView? = null
        var titleView: TextView? = null
    }
}
