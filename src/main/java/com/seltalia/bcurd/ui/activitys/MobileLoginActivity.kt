/*
 * Logs in with a phone number and SMS code through LoginPresenter. initView attaches the
 * presenter, builds the page (formatted phone field, saved number, agreement text with two links
 * to WebActivity) and then wires the listeners. Send-code checks the number, starts a 60-second
 * countdown on the button and asks the presenter for a code. Login checks the number, the code and
 * the agreement box before calling the presenter. onLoginSuccess waits one second on the
 * main-thread handler and then switches to MainActivity, and onDestroy cancels both the countdown
 * and that pending navigation.
 */
package com.seltalia.bcurd.ui.activitys

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import click.FastClickUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.bcurd.R
import com.seltalia.bcurd.ui.activitys.base.BaseActivity
import com.seltalia.bcurd.ui.widgets.ClearEditText
import com.seltalia.bcurd.utils.LogUtils
import com.seltalia.bcurd.utils.PhoneInputUtils
import com.seltalia.bcurd.utils.SpanUtils
import com.seltalia.bcurd.utils.ToastUtils
import agreement.AgreementUrls
import contract.LoginView
import manager.UserManager
import presenter.LoginPresenter

class MobileLoginActivity : BaseActivity(), LoginView, View.OnClickListener {
    override fun isSwipeEnabled(): Boolean {
        return false
    }

    /**
     * Number read from UserManager to prefill the field. A null or empty value leaves the field
     * blank.
     */
    private var savedMobile: String? = null
    /**
     * Seconds left on the resend countdown. startCountdown sets it to 60, and each tick lowers it
     * by one.
     */
    var countdown: Int = 0
    /**
     * Mirrors the agreement checkbox. Login is refused until it is true.
     */
    private var agreed: Boolean = false
    /**
     * Kept so onDestroy can remove the pending tick. The runnable reposts itself, so this one
     * reference covers every future tick.
     */
    var countdownRunnable: Runnable? = null
    /**
     * Main-looper handler used only for the delayed navigation after login, so onDestroy can clear
     * it with removeCallbacksAndMessages.
     */
    private val navigateHandler = Handler(Looper.getMainLooper())
    private val loginPresenter by lazy { LoginPresenter() }

    override fun getLayoutId(): Int {
        return R.layout.activity_mobile_login
    }

    override fun initView() {
        loginPresenter.attachView(this)
        initLoginPage()
        setupListeners()
    }

    private fun setupListeners() {
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLoginSendcode).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLoginNext).setOnClickListener(this)
        findViewById<CheckBox>(R.id.mobileloginCheck).setOnCheckedChangeListener { buttonView, isChecked -> onAgreeChanged(buttonView, isChecked) }
    }

    private fun onAgreeChanged(buttonView: CompoundButton, isChecked: Boolean) {
        agreed = isChecked
    }

    private fun initLoginPage() {
        findViewById<TextView>(R.id.tv_title).text = "手机号登录"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        
        PhoneInputUtils.attachFormatter(findViewById<ClearEditText>(R.id.etLoginMobile))
        savedMobile = UserManager.getInstance().getMobile()
        
        if (!TextUtils.isEmpty(savedMobile)) {
            findViewById<ClearEditText>(R.id.etLoginMobile).setText(savedMobile)
            // The cursor index is the saved number's length plus 2. setSelection throws if that
            // index is larger than the text actually in the field after formatting.
            findViewById<ClearEditText>(R.id.etLoginMobile).setSelection(savedMobile!!.length + 2)
        }
        
        // The two click spans are set right after the two bracketed titles. Each opens WebActivity
        // with its own title and URL and is drawn in color_FF9837 without underline.
        SpanUtils.with(findViewById<TextView>(R.id.tvMobileAgreement))
            .append("已阅读并同意")
            .append("《用户注册协议》")
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val bundle = Bundle().apply {
                        putString("web_title", getString(R.string.register_name))
                        putString("web_url", AgreementUrls.getRegisterUrl())
                    }
                    openActivityWithBundle(WebActivity::class.java, bundle)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(context, R.color.color_FF9837)
                    ds.isUnderlineText = false
                }
            })
            .append("、")
            .append("《用户隐私协议》")
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val bundle = Bundle().apply {
                        putString("web_title", getString(R.string.privacy_name))
                        putString("web_url", AgreementUrls.getPrivacyUrl())
                    }
                    openActivityWithBundle(WebActivity::class.java, bundle)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(context, R.color.color_FF9837)
                    ds.isUnderlineText = false
                }
            })
            .append("与您的利益切身相关。请您注册前务必仔细阅读!")
            .create()
    }

    override fun onClick(v: View?) {
        // Clicks that FastClickUtils reports as too quick for the same view id are ignored.
        if (FastClickUtils.isFastClick(v?.id)) return
        when (v?.id) {
            R.id.iv_left_icon -> finish()
            R.id.tvLoginSendcode -> {
                val phone = findViewById<ClearEditText>(R.id.etLoginMobile).text.toString().trim()
                // The length is checked on the formatted text with its spaces still in it, and
                // spaces are stripped only when sending. Shorter input only shows a toast.
                if (phone.length < 13) {
                    showToast("请输入手机号")
                    return
                }
                // The countdown starts before the request, and the button stays disabled until it
                // ends, so clicks cannot start a second countdown while one runs.
                startCountdown()
                loginPresenter.sendCode(phone.replace(" ".toRegex(), ""))
            }
            R.id.tvLoginNext -> {
                val phone = findViewById<ClearEditText>(R.id.etLoginMobile).text.toString().trim()
                if (phone.length < 13) {
                    showToast("请输入手机号")
                    return
                }
                val code = findViewById<ClearEditText>(R.id.etLoginCode).text.toString().trim()
                if (code.length < 4) {
                    showToast("请输入验证码")
                    return
                }
                // Without agreement, the toast shows and the checkbox row shakes 200 ms later.
                // Because of the order of checks, number and code errors are reported before this
                // one.
                if (!agreed) {
                    ToastUtils.showToast(this, "请勾选同意后再进行登录")
                    findViewById<LinearLayout>(R.id.llMobileloginCheck).postDelayed({
                        shakeAgreementCheck()
                    }, 200)
                    return
                }
                loginPresenter.login(phone.replace(" ".toRegex(), ""), code)
            }
        }
    }

    /**
     * The button shows 60 at once and the first tick runs after 1000 ms. Each tick reposts itself
     * until the count reaches 0, about 60 s later, when the label resets and the button is enabled
     * again. Nothing happens if the view is missing.
     */
    fun startCountdown() {
        countdown = 60
        val countdownView = findViewById<TextView?>(R.id.tvLoginSendcode)
        if (countdownView != null) {
            countdownView.isEnabled = false
            countdownView.text = "（$countdown）重新获取"
            
            countdownRunnable = object : Runnable {
                override fun run() {
                    countdown--
                    LogUtils.log("login", "login num:$countdown")
                    if (countdown == 0) {
                        countdownView.text = "重新获取"
                        countdownView.isEnabled = true
                    } else {
                        countdownView.text = "（$countdown）重新获取"
                        countdownView.postDelayed(this, 1000)
                    }
                }
            }
            countdownView.postDelayed(countdownRunnable, 1000)
        }
    }

    /**
     * Each shake lasts 500 ms, with repeat(2) passed to YoYo.
     */
    private fun shakeAgreementCheck() {
        YoYo.with(Techniques.Shake)
            .duration(500)
            .repeat(2)
            .playOn(findViewById<LinearLayout>(R.id.llMobileloginCheck))
    }

    private fun navigateToMain() {
        switchToActivity(MainActivity::class.java)
    }

    /**
     * Removes the pending countdown tick and the delayed navigation so neither runs against a
     * destroyed activity, then detaches the presenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        countdownRunnable?.let { findViewById<TextView?>(R.id.tvLoginSendcode)?.removeCallbacks(it) }
        navigateHandler.removeCallbacksAndMessages(null)
        loginPresenter.detachView()
    }

    /**
     * Navigation waits 1000 ms so the success toast can be seen. The delay runs on
     * navigateHandler, which onDestroy clears.
     */
    override fun onLoginSuccess() {
        showToast("登录成功")
        hideLoading()
        navigateHandler.postDelayed({
            navigateToMain()
        }, 1000)
    }
}
