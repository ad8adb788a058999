/*
 * Sets up a title bar with a back arrow and a WeChat login button. The button checks that WeChat
 * is installed, registers the app id and sends an authorisation request with the user-info scope.
 */
package com.seltalia.bcurd.ui.activitys

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.bcurd.R
import com.seltalia.bcurd.ui.activitys.base.BaseActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import common.AppConfig

/**
 * WeChat sign-in: the button asks WeChat for an authorisation through the WeChat SDK.
 */
class WxLoginActivity : BaseActivity() {
    /**
     * Created on first use, so the WeChat API object is only built when the login button is
     * tapped.
     */
    private val wxApi by lazy { WXAPIFactory.createWXAPI(this, AppConfig.wxAppId, true) }

    override fun getLayoutId(): Int = R.layout.activity_wx_login

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "微信登录"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_wx_login).setOnClickListener { requestWxLogin() }
    }

    /** WeChat must be installed to answer; otherwise the user is told so. */
    private fun requestWxLogin() {
        if (!wxApi.isWXAppInstalled) {
            showToast("您还未安装微信客户端")
            return
        }
        // Registration runs on each tap, after the install check and before the request is sent.
        wxApi.registerApp(AppConfig.wxAppId)
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wx_login"
        wxApi.sendReq(req)
    }
}
