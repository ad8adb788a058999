/*
 * Shows the user's order list with pull-to-refresh: initView wires the toolbar and adapter, then
 * loads once, and each refresh repeats the same request. On status 200 the records list, which the
 * adapter holds, is cleared and refilled in place; any other status or a network error only ends
 * the refresh as failed and keeps the previous rows. Tapping a row copies its order id to the
 * clipboard.
 */
package com.seltalia.bcurd.ui.activitys

import android.view.View
import adapter.OrderRecordAdapter
import callback.ApiCallback
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.seltalia.bcurd.R
import com.seltalia.bcurd.mvp.model.BaseResponse
import com.seltalia.bcurd.mvp.model.OrderRecordBean
import com.seltalia.bcurd.ui.activitys.base.BaseActivity
import com.seltalia.bcurd.utils.ClipboardUtils
import com.seltalia.library.net.neterror.Throwable
import kotlinx.android.synthetic.main.activity_order_record.*
import listener.ItemClickListener
import manager.RetrofitClient

/**
 * 订单记录
 */
class OrderRecordActivity : BaseActivity(), View.OnClickListener, OnRefreshListener {

    /**
     * Mutated in place rather than reassigned, since the adapter keeps this same list reference.
     */
    private val records = arrayListOf<OrderRecordBean.RecordsBean>()
    private var adapter: OrderRecordAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_order_record

    override fun initView() {
        tv_title.text = "我的订单"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener(this)
        srl_drawcash.setOnRefreshListener(this)
        initRecyclerView()
        loadOrderRecords()
    }

    override fun isLightStatusBar(): Boolean = false

    private fun initRecyclerView() {
        adapter = OrderRecordAdapter(this, records)
        recy_drawcash.adapter = adapter
        adapter!!.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Guards against a click arriving while the list is empty.
                if (records.size > 0) {
                    showToast("订单号已复制到剪切板!")
                    val orderid = records[position].orderid
                    ClipboardUtils.copy(orderid)
                }
            }
        })
    }

    private fun loadOrderRecords() {
        // Every branch of the callback calls finishRefresh, so the refresh indicator ends on
        // success, on a non-200 status and on error.
        RetrofitClient.create(getApiProvider()).call(getApiProvider().getService().getOrderRecords(), object : ApiCallback<BaseResponse<OrderRecordBean>>() {
            override fun onError(e: Throwable) {
                srl_drawcash.finishRefresh(false)
            }

            override fun onNext(baseResponse: BaseResponse<OrderRecordBean>) {
                when (baseResponse.status) {
                    200 -> {
                        srl_drawcash.finishRefresh(true)
                        records.clear()
                        records.addAll(baseResponse.data.records)
                        adapter?.notifyDataSetChanged()
                    }
                    else -> {
                        srl_drawcash.finishRefresh(false)
                    }
                }
            }

        })
    }

    /**
     * Only the back icon registers this listener, so it is the only id handled.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> {
                finish()
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadOrderRecords()
    }

}
