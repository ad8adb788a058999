/*
 * Shows the about screen: the app name and version, a back arrow, and links to the privacy policy
 * and the registration agreement. Each link opens in WebActivity with a title and an address
 * passed in a Bundle. initView fills the views and wires the long-press toasts, then calls
 * initEvent to route the remaining taps to onClick. No login is needed to open it.
 */
package com.seltalia.bcurd.ui.activitys

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.hume.readapk.HumeSDK
import com.seltalia.bcurd.MintsApplication
import com.seltalia.bcurd.R
import com.seltalia.bcurd.ui.activitys.base.BaseActivity
import com.seltalia.bcurd.utils.ManifestMetaUtils
import com.seltalia.bcurd.utils.ToastUtils
import agreement.AgreementUrls
import appinfo.AppVersionUtils

/**
 * 关于我们 activity
 */
@SuppressLint("SetTextI18n")
class AboutusActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_aboutus
    }

    override fun initView() {
        // The label is the app name, a space, then v and the version name; e.g. version name 1.2.0
        // yields "<app name> v1.2.0".
        findViewById<TextView>(R.id.tvAboutasVersion).text = "${getString(R.string.app_name)} " + "v" + AppVersionUtils.getVersionName(context)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)

        // A long press on the icon shows the channel from the manifest meta-data and the channel
        // reported by HumeSDK. Returning true consumes the long press, so no click follows it.
        findViewById<ImageView>(R.id.ivAboutasIcon).setOnLongClickListener {
            ToastUtils.showToast(
                this, "自有渠道：" + ManifestMetaUtils.getMetaData(
                    MintsApplication.getContext(), "CHANNEL_NAME"
                ) + "\n 头条渠道：" + HumeSDK.getChannel(context)
            )
            true
        }

        // The same consume rule applies here; this toast shows the fixed package name.
        findViewById<TextView>(R.id.tvAboutasVersion).setOnLongClickListener {
            ToastUtils.showToast(this, "包名：com.seltalia.bcurd")
            true
        }

        initEvent()
    }

    private fun initEvent() {
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAboutasService).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAboutasPolicy).setOnClickListener(this)
    }

    /**
     * 是否需要判断登录
     */
    override fun isLoginRequired(): Boolean {
        return false
    }

    /**
     * A fresh Bundle is built for each tap. The back arrow finishes without using it, while each
     * link fills web_title and web_url before opening WebActivity. A null view or any other id
     * does nothing.
     */
    override fun onClick(v: View?) {
        val bundle = Bundle()
        when (v?.id) {
            R.id.iv_left_icon -> {
                finish()
            }
            R.id.tvAboutasPolicy -> {//隐私政策
                with(bundle) {
                    putString("web_title", getString(R.string.privacy_name))
                    putString("web_url", AgreementUrls.getPrivacyUrl())
                }
                openActivityWithBundle(WebActivity::class.java, bundle)
            }
            R.id.tvAboutasService -> {//注册服务协议
                bundle.putString("web_title", getString(R.string.register_name))
                bundle.putString("web_url", AgreementUrls.getRegisterUrl())
                openActivityWithBundle(WebActivity::class.java, bundle)
            }
        }

    }
}
