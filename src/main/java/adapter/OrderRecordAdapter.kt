/*
 * Binds each order record to a row of six text views. Price, pay type, time and order id get fixed
 * prefixes, and missing fields show as empty text. The click listener is read when a row is
 * tapped, so it can be set before or after rows are bound, and a tap reports the holder's current
 * adapter position.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.bcurd.R
import com.seltalia.bcurd.mvp.model.OrderRecordBean
import listener.ItemClickListener

/**
 * The user's orders, one row each (title, price, pay type, status, time and order id). It keeps
 * the caller's list, so refilling that list and calling notifyDataSetChanged shows new records.
 */
class OrderRecordAdapter(
    private val context: Context,
    private val records: ArrayList<OrderRecordBean.RecordsBean>
) : RecyclerView.Adapter<OrderRecordAdapter.RecordViewHolder>() {

    /**
     * Null until setItemClickListener is called, and taps before then do nothing.
     */
    private var listener: ItemClickListener? = null

    /** A row tap reports the row view and its position. */
    fun setItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    inner class RecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_record_title)
        val priceView: TextView = itemView.findViewById(R.id.tv_record_price)
        val payTypeView: TextView = itemView.findViewById(R.id.tv_record_pay_type)
        val statusView: TextView = itemView.findViewById(R.id.tv_record_status)
        val timeView: TextView = itemView.findViewById(R.id.tv_record_time)
        val orderIdView: TextView = itemView.findViewById(R.id.tv_record_orderid)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_order_record, parent, false)
        return RecordViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
        val record = records[position]
        // orEmpty turns a null field into empty text, so a record with a null price shows only the
        // ¥ sign.
        holder.titleView.text = record.title.orEmpty()
        holder.priceView.text = "¥" + record.price.orEmpty()
        holder.payTypeView.text = "支付方式：" + record.payType.orEmpty()
        holder.statusView.text = record.status.orEmpty()
        holder.timeView.text = "下单时间：" + record.createTime.orEmpty()
        holder.orderIdView.text = "订单号：" + record.orderid.orEmpty()
        holder.itemView.setOnClickListener { view ->
            val index = holder.adapterPosition
            // adapterPosition is NO_POSITION while a row is being removed or the data is changing,
            // and such taps are dropped rather than passed on with a stale index.
            if (index != RecyclerView.NO_POSITION) listener?.onItemClick(view, index)
        }
    }

    override fun getItemCount(): Int = records.size
}
