/*
 * Shows a membership purchase screen: the presenter loads a product list, `onVipListLoaded` stores
 * it in `vipList` and shows it in a three-column grid, and selecting a cell updates the hint and
 * the pay button text. Pressing pay checks the agreement box and the selected product's `isAlipay`
 * and `isWeixin` flags, then calls `vipPresenter.pay` directly or through `PayDialog`. The
 * presenter's answer arrives in `showPayResult`, which passes the parameters to `RxPay`, and the
 * Boolean result goes back to `vipPresenter.handlePayResult`. The selected product is always read
 * as `vipList` at `vipAdapter.getPosition()`, so every pay path first checks that `vipList` is
 * non-empty.
 */
package com.seltalia.bcurd.ui.activitys

import adapter.VipAdapter
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.GridLayoutManager
import presenter.VipPresenter
import view.VipView
import com.bumptech.glide.Glide
import com.teldetro.sdk.rxpay.RxPay
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.bcurd.R
import com.seltalia.bcurd.mvp.model.VipBean
import com.seltalia.bcurd.mvp.model.WxPayParamBean
import com.seltalia.bcurd.ui.activitys.base.BaseActivity
import com.seltalia.bcurd.ui.widgets.BackPayDialog
import com.seltalia.bcurd.ui.widgets.DialogListener
import com.seltalia.bcurd.ui.widgets.PayDialog
import com.seltalia.bcurd.utils.LogUtils
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import click.FastClickUtils
import agreement.AgreementUrls
import kotlinx.android.synthetic.main.activity_vip.*
import manager.UserManager

/**
 * 开通会员页面
 */
class VipActivity : BaseActivity(), VipView ,
    View.OnClickListener,
    VipAdapter.OnSelectListener,
    CompoundButton.OnCheckedChangeListener  {


    /**
     * Holds the endless pulse started in `startPulseAnimation`; `repeat(-1)` never ends on its
     * own, so `onDestroy` stops it through this handle.
     */
    private var pulseAnimator: YoYo.YoYoString? = null

    /**
     * Recreated on each call to `showBackPayDialog`; its listener reads this field to dismiss, so
     * it refers to the most recently shown dialog.
     */
    private var backPayDialog: BackPayDialog? = null

    /**
     * 支付弹窗
     */
    private var payDialog: PayDialog? = null

    /**
     * 会员列表适配器
     */
    private lateinit var vipAdapter: VipAdapter

    /**
     * Stays null until `onVipListLoaded` receives a non-empty list; it is only replaced by a
     * non-empty list, never cleared.
     */
    private var vipList: List<VipBean.ListBean>? = null

    /**
     * Read from the `IS_GUIDE` extra; when true, leaving opens `MainActivity` instead of calling
     * `finish()`.
     */
    private var isGuide = false


    /**
     * Each URL becomes one banner page, loaded by Glide in `initBanner`'s adapter.
     */
    var bannerImages: List<String> = listOf(
        "https://assets.example/img/bg_vip_top1.png",
        "https://assets.example/img/bg_vip_top2.png",
        "https://assets.example/img/bg_vip_top3.png",
    )

    override fun initArguments(bundle: Bundle?) {
        super.initArguments(bundle)
        // A null bundle leaves `isGuide` at false, so leaving falls back to `finish()`.
        bundle?.let {
            isGuide = it.getBoolean("IS_GUIDE", false)
        }
    }

    /**
     * VIP 列表 提示文称 闪烁
     */
    private fun startPulseAnimation() {
        shimmer_text?.n()
        pulseAnimator = YoYo.with(Techniques.Pulse)
            .duration(700)  //动画一次的时长
            .repeat(-1)     //-1表示无限次循环动画
            .playOn(shimmer_text)
    }


    /**
     * Only called from `onVipListLoaded`, so `vipAdapter` is created only once at least one
     * product exists.
     */
    private fun setupRecyclerView() {
        vipList?.let {
            if (it.size <= 0) {
                return
            }
            val gridLayoutManager = GridLayoutManager(this, 3)
            rvVip.layoutManager = gridLayoutManager
            vipAdapter = VipAdapter(it)
            rvVip.adapter = vipAdapter
            // Selection callbacks come back to `onPositionSelected` in this activity.
            vipAdapter.setOnSelectListener(this)
        }
    }

    /**
     * Lazily created on first use in `initView`; it is attached there and detached in `onDestroy`.
     */
    private val vipPresenter by lazy { VipPresenter() }

    override fun getLayoutId(): Int {
        return R.layout.activity_vip
    }

    override fun initView() {
        // The view is attached before `loadVipList` so the list result can reach
        // `onVipListLoaded`.
        vipPresenter.attachView(this)
        vipPresenter.loadVipList()  // 加载VIP列表
        initBanner()  // 初始化Banner
    }

    /**
     * 收到支付参数后发起支付
     */
    override fun showPayResult(payChannel: String, paramsBean: WxPayParamBean) {
        // The response can arrive after the user has left, so a finishing activity ignores it.
        if (isFinishing) {
            return
        }
        // 微信支付
        if (TextUtils.equals(payChannel, "WEIXIN")) {
            if (paramsBean.params != null) {
                startWxPay(paramsBean)  //微信支付
                return
            }
            showToast("微信支付维护中")
            return
        }
        if (paramsBean.params != null) {
            startAlipay(paramsBean)  //支付宝支付
            return
        }
        showToast("支付宝支付维护中")
    }

    /**
     * Only success acts; a failed payment shows nothing here. After success, a user who is not
     * logged in goes to `WxLoginActivity`, otherwise to `MainActivity`.
     */
    override fun onPayFinished(isSuccess: Boolean) {
        if (isSuccess) {
            UserManager.getInstance().setVip(true)
            showToast("支付成功")
            openActivity(if (!UserManager.getInstance().isLoggedIn()) WxLoginActivity::class.java else MainActivity::class.java)
        }

    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }


    /**
     * 显示支付弹窗
     */
    private fun showPayDialog() {
        // The listener dismisses first and then pays only for the pay button with a non-empty
        // list. The dialog's lowercase "weixin" channel maps to "WEIXIN", and any other value maps
        // to "ALIPAY".
        payDialog = PayDialog(context, object : DialogListener() {
            override fun onClick(view: View) {
                if (!isFinishing && payDialog?.isShowing == true) payDialog?.dismiss()
                if (view.id == R.id.tv_dialogpay_pay && (vipList?.size ?: 0) > 0) {
                    if (TextUtils.equals("weixin", payDialog?.payChannel)) {
                        //微信支付
                        vipPresenter.pay( "WEIXIN", vipList!![vipAdapter.getPosition()].pid)
                    } else {
                        //支付宝支付
                        vipPresenter.pay( "ALIPAY", vipList!![vipAdapter.getPosition()].pid)
                    }
                }
            }
        })
        payDialog?.show()
    }

    /**
     * 更新提示信息
     */
    private fun updateHint(listBean: VipBean.ListBean) {
        // An empty remark uses `INVISIBLE`, so the hint keeps its space and the layout does not
        // shift between products.
        if (!TextUtils.isEmpty(listBean.remarks)) {
            tv_vip_hint.text = listBean.remarks
            tv_vip_hint.visibility = View.VISIBLE
        } else {
            tv_vip_hint.visibility = View.INVISIBLE
        }
        // Falls back to "立即订阅" when the product has no button text.
        tvVipPay.text = if (TextUtils.isEmpty(listBean.buttonText)) "立即订阅" else listBean.buttonText
    }

    /**
     * 微信支付结果回调
     */
    private fun onWxPayResult(wxParanBean: WxPayParamBean, isPay: Boolean) {
        if (isPay) {
            if ((vipList?.size ?: 0) > 0) {

            }
        }
        // Both success and failure are reported with the order's `tid` converted to a string.
        vipPresenter.handlePayResult(wxParanBean.tid.toString(), isPay)
    }

    /**
     * 微信支付报错回调
     */
    private fun onWxPayError(e: Throwable) {
        // The error path only logs and shows a toast; it does not call `handlePayResult`.
        LogUtils.e(e)
        showToast("支付异常，请联系管理员")
    }

    /**
     * 支付宝支付结果回调
     */
    private fun onAlipayResult(wxParanBean: WxPayParamBean, isPay: Boolean) {
        if (isPay) {
            if ((vipList?.size ?: 0) > 0) {

            }
        }
        vipPresenter.handlePayResult(wxParanBean.tid.toString(), isPay)
    }

    /**
     * 支付宝支付失败回调
     */
    private fun onAlipayError(e: Throwable) {
        LogUtils.e(e)
        showToast("支付异常，请联系管理员")
    }


    /**
     * 微信 支付
     */
    fun startWxPay(wxParanBean: WxPayParamBean) {
        // `showPayResult` only calls this after checking that `params` is non-null.
        val params: WxPayParamBean.ParamsBean = wxParanBean.params
        val rxPay = RxPay(this)
        // Builds a JSON string that renames the fields: `prepayid` to `prepayId`, `packageX` to
        // `packageValue`, and so on. The emitted Boolean goes to `onWxPayResult` and errors go to
        // `onWxPayError`.
        rxPay.f(
            "{\"prepayId\":\"${params.prepayid}\",\"nonceStr\":\"${params.noncestr}\",\"packageValue\":\"${params.packageX}\",\"partnerId\":\"${params.partnerid}\",\"sign\":\"${params.sign}\",\"timeStamp\":\"${params.timestamp}\"}"
        ).subscribe({ isPay ->
            onWxPayResult(wxParanBean, isPay)
        }, { e ->
            onWxPayError(e)
        })
    }


    /**
     * 支付宝 支付
     */
    fun startAlipay(wxParanBean: WxPayParamBean) {
        val rxPay = RxPay(this)
        // Passes the nested `params.params` string; results and errors are routed like the WeChat
        // path.
        rxPay.d(
            wxParanBean.params.params
        ).subscribe({ isPay ->
            onAlipayResult(wxParanBean, isPay)
        }, { e ->
            onAlipayError(e)
        })
    }

    /**
     * Shown when a non-VIP user tries to leave. Cancel leaves the screen the same way the back key
     * does, and the pay button always uses "ALIPAY" for the selected product.
     */
    private fun showBackPayDialog() {
        backPayDialog = BackPayDialog(context, object : DialogListener() {
            override fun onClick(view: View) {
                if (!isFinishing && backPayDialog?.isShowing == true) backPayDialog?.dismiss()
                when (view.id) {
                    R.id.iv_dialog_backpay_cancel -> {
                        if (isGuide) {
                            openActivity(MainActivity::class.java)
                        } else {
                            finish()
                        }
                    }
                    R.id.tv_dialog_backpay -> {  // 去支付
                        if ((vipList?.size ?: 0) > 0) {
                            //支付宝 支付
                            vipPresenter.pay( "ALIPAY", vipList!![vipAdapter.getPosition()].pid)
                        }
                    }
                }
            }
        })
        // The content is set before `show()` so the dialog appears already filled in.
        backPayDialog?.setContent()
        backPayDialog?.show()
    }


    override fun onPositionSelected(position: Int) {
        // The adapter's position is the single record of the selected product that all pay paths
        // read. `notifyDataSetChanged` redraws every cell so the highlight moves.
        vipAdapter.setPosition(position)
        vipAdapter.notifyDataSetChanged()
        if ((vipList?.size ?: 0) > 0) {
            updateHint(vipList!![position])
        }
    }

    /**
     * 初始化Banner
     */
    private fun initBanner() {
        // The pulse starts 200 ms later; `?.` skips it when the view is absent.
        shimmer_text?.postDelayed({ startPulseAnimation() }, 200)  // 闪烁延迟开启
        iv_vip_back.setOnClickListener(this)
        tvVipPay.setOnClickListener(this)
        tvVipAgreement.setOnClickListener(this)
        cbVipAgreement.setOnCheckedChangeListener(this)
        // Cast to the typed `Banner` so `setAdapter` accepts a `BannerImageAdapter<String>`.
        val banner = banner_vip as Banner<String, BannerImageAdapter<String>>
        // Lets the banner follow this activity's lifecycle; `onDestroy` also destroys it
        // explicitly.
        banner.addBannerLifecycleObserver(this)
        banner.setAdapter(object : BannerImageAdapter<String>(bannerImages) {
            override fun onBindView(holder: BannerImageHolder, data: String, position: Int, size: Int) {
                Glide.with(this@VipActivity)  // Glide 加载图片简单用法
                    .load(data)
                    .into(holder.imageView)
            }
        })
        banner.setUserInputEnabled(false)   // 禁止banner滑动
        banner.setLoopTime(2000)
    }

    /**
     * Starts true, so paying is allowed unless the user unchecks the box.
     */
    private var agreementChecked = true

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        agreementChecked = isChecked
    }

    override fun onClick(view: View?) {
        // Clicks are throttled per view id; a rejected click does nothing.
        if (FastClickUtils.isFastClick(view?.id)) return    //防抖
        when (view?.id) {
            // Uses the same leave logic as `onKeyDown`: a non-VIP user gets the back-pay dialog
            // instead of leaving.
            R.id.iv_vip_back -> if (!UserManager.getInstance().isVip()) showBackPayDialog()  else {
                // 若为引导进入 直接进首页
                if (isGuide) {
                    openActivity(MainActivity::class.java)
                } else {
                    finish()
                }
            }
            R.id.tvVipPay -> {
                if (!agreementChecked) {
                    showToast("请勾选同意《会员付费协议》")
                    return
                }
                if ((vipList?.size ?: 0) > 0) {
                    val listBean: VipBean.ListBean = vipList!![vipAdapter.getPosition()]
                    // Both flags true opens the channel dialog; exactly one flag true pays
                    // directly. For example, `isAlipay` true and `isWeixin` false calls
                    // `pay("ALIPAY", pid)`, and both false shows an error toast.
                    if (listBean.isAlipay && listBean.isWeixin) {
                        showPayDialog()
                    } else if (listBean.isAlipay && !listBean.isWeixin) {
                        vipPresenter.pay( "ALIPAY", listBean.pid)
                    } else if (!listBean.isAlipay && listBean.isWeixin) {
                        vipPresenter.pay( "WEIXIN", listBean.pid)
                    } else {
                        showToast("支付异常，请联系管理员")
                    }
                } else {
                    // Reached when the list never loaded or was empty.
                    showToast("产品未配置")
                }
            }
            R.id.tvVipAgreement ->{
                // `WebActivity` receives the title and URL through the `web_title` and `web_url`
                // keys.
                val bundle = Bundle().apply {
                    this.putString("web_title", getString(R.string.members_name))
                    this.putString("web_url", AgreementUrls.vipAgreementUrl())
                }
                openActivityWithBundle(WebActivity::class.java, bundle)
            }

        }
    }

    override fun onDestroy() {
        // Stops the endless pulse, releases the banner, and detaches the presenter so late
        // callbacks no longer reach this view.
        super.onDestroy()
        pulseAnimator?.stop()
        banner_vip?.destroy()
        vipPresenter.detachView()
    }

    /**
     * Back is consumed here, so the default back handling never runs and leaving always goes
     * through this branch; other keys get their default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!UserManager.getInstance().isVip()) showBackPayDialog()  else {
                // 若为引导进入 直接进首页
                if (isGuide) {
                    openActivity(MainActivity::class.java)
                } else {
                    finish()
                }
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onVipListLoaded(data: VipBean) {
        // A null or empty list is ignored, so `vipList` keeps its earlier value, which is null the
        // first time.
        if (isFinishing || data.list == null || data.list.size <= 0) {
            return
        }
        vipList = data.list
        if ((vipList?.size ?: 0) > 0) {
            // The first product's hint and button text are shown before any cell is tapped.
            updateHint(vipList!![0])
        }
        setupRecyclerView()
    }

    companion object {

    }


}
