/*
 * Builds the account screen, which shows the user's profile and membership state and sends taps to
 * other screens. `initData` attaches the fragment to `MyPresenter`, wires the click listeners and
 * fills the marquee. Each `onResume` restarts the marquee and asks the presenter to `loadUser`,
 * and the presenter answers through `showUserInfo`, which redraws the view. When the fragment is
 * shown again after being hidden, `onShow` may refresh the user or start a login. `onClick` maps
 * view ids to activity classes and returns early for taps that open nothing.
 */
package com.seltalia.bcurd.ui.fragment

import android.app.Dialog
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.presenter.unlock.MyPresenter
import com.seltalia.bcurd.R
import com.seltalia.bcurd.mvp.model.UserBean
import com.seltalia.bcurd.ui.activitys.Backcash1Activity
import com.seltalia.bcurd.ui.activitys.OrderRecordActivity
import com.seltalia.bcurd.ui.activitys.SettingsActivity
import com.seltalia.bcurd.ui.activitys.VipActivity
import com.seltalia.bcurd.ui.activitys.WxLoginActivity
import com.seltalia.bcurd.ui.widgets.DialogListener
import com.seltalia.bcurd.ui.widgets.DialogUtils
import com.seltalia.bcurd.utils.ClipboardUtils
import com.seltalia.bcurd.utils.DateUtils
import com.seltalia.bcurd.utils.MarqueeUtils
import com.seltalia.bcurd.utils.SpanUtils
import com.sunfusheng.marqueeview.MarqueeView
import click.FastClickUtils
import kotlinx.android.synthetic.main.fragment_main_my.*
import common.AppConfig
import manager.UserManager
import view.UserView
import image.ImageLoader

class MyFragment : BaseFragment(), UserView, View.OnClickListener {
    /**
     * Created on first use; `initData` must attach this fragment before any presenter callback can
     * reach `showUserInfo`.
     */
    private val myPresenter by lazy {
        MyPresenter()
    }
    private val userManager by lazy { UserManager.getInstance() }

    /**
     * The first part of the text is plain and the second is colored. The dialog's one button
     * dismisses it, copies that same text to the clipboard and shows a toast.
     */
    private fun showRefundDialog() {
        val sb = SpanUtils().append("退款用户请发送邮件到\n")
            .append("customer@service.example").setForegroundColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.color_FF9837
                )
            ).create()
        DialogUtils.showLeftDialog(
            requireActivity(),
            sb,
            "提示",
            "复制",
            object : DialogListener() {
                override fun onClick(dialog: Dialog?, v: View?) {
                    dialog?.dismiss()
                    ClipboardUtils.copy("customer@service.example")
                    showToast("邮箱已经复制到您的剪切板上!")
                }
            })
    }

    /**
     * The list is run through `MarqueeUtils.format` before it starts; `onResume` restarts flipping
     * each time the screen returns.
     */
    private fun initMarquee() {
        val contents: MutableList<String> = ArrayList()
        contents.add("恭喜用户183******66购买终身SVIP")
        contents.add("恭喜用户177******34购买终身SVIP")
        contents.add("恭喜用户134******49购买终身SVIP")
        contents.add("恭喜用户159******51购买终身SVIP")
        contents.add("恭喜用户150******87购买终身SVIP")
        contents.add("恭喜用户134******65购买终身SVIP")
        contents.add("恭喜用户183******40购买终身SVIP")
        contents.add("恭喜用户131******08购买终身SVIP")
        contents.add("恭喜用户177******65购买终身SVIP")
        contents.add("恭喜用户180******39购买终身SVIP")
        contents.add("恭喜用户150******43购买终身SVIP")
        contents.add("恭喜用户152******05购买终身SVIP")
        contents.add("恭喜用户133******87购买终身SVIP")
        contents.add("恭喜用户151******64购买终身SVIP")
        marqueeView.startWithList(MarqueeUtils.format(contents))
    }

    /**
     * Eleven views all share `onClick`. An id added here with no branch there falls to `else` and
     * does nothing.
     */
    private fun setClickListeners() {
        ll_my_vip.setOnClickListener(this)
        rl_my_vip.setOnClickListener(this)
        ll_my_vip2.setOnClickListener(this)
        ll_my_vip3.setOnClickListener(this)
        iv_my_back.setOnClickListener(this)
        iv_my_we.setOnClickListener(this)
        iv_my_order.setOnClickListener(this)
        iv_my_set.setOnClickListener(this)
        civ_my.setOnClickListener(this)
        tv_my_account.setOnClickListener(this)
        tv_my_hint.setOnClickListener(this)
    }

    /**
     * The account block follows `userManager.isLoggedIn()`, not the bean, while the VIP block
     * follows only `bean.expireTime`. Example: a logged-in user with an empty `openid` sees the
     * mobile number and the default avatar. A non-empty `openid` loads `bean.head`, with the
     * default avatar resource passed along, and shows the nickname.
     */
    private fun updateUserInfo(bean: UserBean) {
        if (userManager.isLoggedIn()) {
            if (TextUtils.isEmpty(bean.openid)) {
                requireView().findViewById<TextView>(R.id.tv_my_account).text = bean.mobile
                civ_my.setImageResource(R.mipmap.ic_my_avat)
            } else {
                ImageLoader.load(context, bean.head, civ_my, R.mipmap.ic_my_avat)
                tv_my_account.text = bean.nickName
            }
            tv_my_hint.text = "用户ID:${bean.idcode}"
        } else {
            civ_my.setImageResource(R.mipmap.ic_my_avat)
            tv_my_account.text = "点击登录账号"
            tv_my_hint.text = "登录探索更多功能"
        }
        // A value above zero hides the marquee and the VIP entry and shows the status line. Zero
        // or a negative value reverses all three. `isForever` picks fixed text over a formatted
        // expiry date.
        if (bean.expireTime > 0) {
            requireView().findViewById<MarqueeView<*>>(R.id.marqueeView).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_my_status).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_my_vip).visibility = View.GONE
            if (bean.isForever) {
                requireView().findViewById<TextView>(R.id.tv_my_status).text =
                    "有效期: 永久有效"
            } else {
                requireView().findViewById<TextView>(R.id.tv_my_status).text =
                    "到期时间 ${DateUtils.format(bean.expireTime, pattern = DateUtils.pattern())}"
            }
        } else {
            requireView().findViewById<MarqueeView<*>>(R.id.marqueeView).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_my_status).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_my_vip).visibility =
                View.VISIBLE
        }
    }

    /**
     * This runs on every resume, so returning from another activity reloads the user and redraws
     * the membership state.
     */
    override fun onResume() {
        super.onResume()
        marqueeView?.startFlipping()
        myPresenter.loadUser()
    }

    /**
     * Presenter callback; it hands the bean straight to `updateUserInfo`.
     */
    override fun showUserInfo(data: UserBean) {
        updateUserInfo(data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The fragment's own hide and show hooks run before `super`.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onHide()
        } else {
            onShow()
        }
        super.onHiddenChanged(hidden)
    }

    /**
     * The `when` yields the activity to open, and any branch that returns skips `openActivity`.
     * Login targets open only when logged out, and VIP entries only for non-VIP users. Example: a
     * VIP user tapping `rl_my_vip` gets no navigation.
     */
    override fun onClick(v: View?) {
        val targetClass: Class<*>? = when (v?.id) {
            R.id.civ_my, R.id.tv_my_account, R.id.tv_my_hint -> {
                if (userManager.isLoggedIn()) {
                    return
                }
                WxLoginActivity::class.java
            }
            R.id.iv_my_set -> {
                SettingsActivity::class.java
            }
            R.id.iv_my_order -> {
                OrderRecordActivity::class.java
            }
            R.id.iv_my_back -> {
                Backcash1Activity::class.java
            }
            R.id.iv_my_we -> {
                showRefundDialog()
                return
            }
            R.id.ll_my_vip, R.id.ll_my_vip2, R.id.rl_my_vip,
            R.id.ll_my_vip3 -> {
                if (userManager.isVip()) {
                    return
                }
                VipActivity::class.java
            }
            else -> {
                return
            }
        }
        openActivity(targetClass)
    }

    override fun onHide() {
        super.onHide()
    }

    /**
     * This acts only when `AppConfig.loginMode` equals 2. `FastClickUtils`, keyed on the
     * `ll_my_vip` id, can cut off repeated calls. With a non-empty token it refreshes the user
     * info; otherwise it requests a login.
     */
    override fun onShow() {
        super.onShow()
        if (AppConfig.loginMode == 2) {
            if (FastClickUtils.isFastClick(ll_my_vip?.id)) {
                return
            }
            if (!TextUtils.isEmpty(userManager.getToken())) {
                myPresenter.refreshUserInfo()
            } else {
                myPresenter.requestLogin()
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_main_my
    }

    /**
     * Attaching comes first so that presenter results have a view to deliver to.
     */
    override fun initData() {
        myPresenter.attachView(this)
        setClickListeners()
        initMarquee()
    }


}
