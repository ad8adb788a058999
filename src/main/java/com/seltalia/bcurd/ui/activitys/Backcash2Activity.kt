/*
 * Collects a refund request from six labelled fields; all but the nickname must be filled before
 * submit passes them to OrderRefundPresenter. The presenter answers through the OrderRefundView
 * callbacks: onRefundSuccess when the request succeeds, showMessage for any message. For those
 * callbacks to reach this screen, it must be attached as the presenter's view before the button is
 * usable. On success a toast is shown and the app returns to MainActivity.
 */
package com.seltalia.bcurd.ui.activitys

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.presenter.unlock.OrderRefundPresenter
import com.seltalia.bcurd.R
import com.seltalia.bcurd.ui.activitys.base.BaseActivity
import com.seltalia.bcurd.utils.SpanUtils
import views.OrderRefundView

class Backcash2Activity : BaseActivity(), OrderRefundView{
    /**
     * Created lazily, and attached in initView before the submit button can reach it.
     */
    private val backCashPresenter by lazy { OrderRefundPresenter() }
    override fun getLayoutId(): Int {
        return R.layout.activity_backcash2
    }

    override fun initView() {
        // Attach first so presenter callbacks (onRefundSuccess, showMessage) reach this activity.
        backCashPresenter.attachView(this)
        findViewById<TextView>(R.id.tv_title).text = "申请退款"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener {
            finish()
        }
        //订单编号
        findViewById<TextView>(R.id.tv_order_no).text = SpanUtils()
            .append("*").setForegroundColor(ContextCompat.getColor(this, R.color.red))
            .append("1.申请的订单编号").setForegroundColor(ContextCompat.getColor(this, R.color.black))
            .create()
        //联系方式
        findViewById<TextView>(R.id.tv_order_mobile).text = SpanUtils()
            .append("*").setForegroundColor(ContextCompat.getColor(this, R.color.red))
            .append("2.您的联系方式").setForegroundColor(ContextCompat.getColor(this, R.color.black))
            .create()
        //退款金额
        findViewById<TextView>(R.id.tv_order_cash).text = SpanUtils()
            .append("*").setForegroundColor(ContextCompat.getColor(this, R.color.red))
            .append("3.退款金额").setForegroundColor(ContextCompat.getColor(this, R.color.black))
            .create()
        //称呼
        findViewById<TextView>(R.id.tv_order_nickname).text = SpanUtils()
            .append("4.您的称呼").setForegroundColor(ContextCompat.getColor(this, R.color.black))
            .create()
        //退款原因
        findViewById<TextView>(R.id.tv_order_cause).text = SpanUtils()
            .append("*").setForegroundColor(ContextCompat.getColor(this, R.color.red))
            .append("5.退款原因").setForegroundColor(ContextCompat.getColor(this, R.color.black))
            .create()
        //建议
        findViewById<TextView>(R.id.tv_order_suggest).text = SpanUtils()
            .append("*").setForegroundColor(ContextCompat.getColor(this, R.color.red))
            .append("6.其他建议").setForegroundColor(ContextCompat.getColor(this, R.color.black))
            .create()

        // Checks run in form order and stop at the first empty field with that field's own toast,
        // so only one error shows per tap; e.g. a blank order number and a blank phone show only
        // the order-number message. TextUtils.isEmpty treats only zero length as empty, so a field
        // holding just spaces passes.
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_order_no).text)) {
                showToast("订单编号不能为空")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_order_mobile).text)) {
                showToast("联系方式不能为空")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_order_cash).text)) {
                showToast("退款金额不能为空")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_order_cause).text)) {
                showToast("退款原因不能为空")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_order_suggest).text)) {
                showToast("建议不能为空")
                return@setOnClickListener
            }
            // Arguments go in this order: order number, phone, amount, reason, suggestion, and
            // last the nickname, even though its label is fourth. The nickname may be an empty
            // string, since it is never checked.
            backCashPresenter.submitRefund(
                findViewById<EditText>(R.id.et_order_no).text.toString(),
                findViewById<EditText>(R.id.et_order_mobile).text.toString(),
                findViewById<EditText>(R.id.et_order_cash).text.toString(),
                findViewById<EditText>(R.id.et_order_cause).text.toString(),
                findViewById<EditText>(R.id.et_order_suggest).text.toString(),
                findViewById<EditText>(R.id.et_order_nickname).text.toString()
            )
        }
    }

    /**
     * 是否需要判断登录
     */
    override fun isLoginRequired(): Boolean {
        return false
    }

    /**
     * Called by the presenter on success; the toast is raised before returnToActivity leaves for
     * MainActivity.
     */
    override fun onRefundSuccess() {
        showToast("已发起申请！")
        returnToActivity(MainActivity::class.java)
    }

    /**
     * Shows any presenter message unchanged as a toast.
     */
    override fun showMessage(msg: String) {
        showToast(msg)
    }

}
