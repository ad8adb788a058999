/*
 * First step of the refund flow: a titled screen whose back arrow closes it and whose next button
 * opens Backcash2Activity, where the request form is filled in. Like the other refund screen, it
 * reports that no login is required.
 */
package com.seltalia.bcurd.ui.activitys

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.bcurd.R
import com.seltalia.bcurd.ui.activitys.base.BaseActivity

class Backcash1Activity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_backcash1
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "申请退款"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_back1_next).setOnClickListener {
            openActivity(Backcash2Activity::class.java)
        }
    }

    /**
     * 是否需要判断登录
     */
    override fun isLoginRequired(): Boolean {
        return false
    }

}
