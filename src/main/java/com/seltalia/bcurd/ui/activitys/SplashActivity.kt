/*
 * Gates app startup in stages. initView stops early when the activity is not the task root;
 * otherwise it checks agreement consent, then whether the permission notice is still pending, then
 * starts a progress animation and a short countdown before moving to the guide or the main screen.
 * Two AppPrefs flags, both true by default, make the permission notice and the guide appear only
 * until they are first passed. The dialog and the timer are kept in fields so that finish and
 * onDestroy can dismiss and stop them.
 */
package com.seltalia.bcurd.ui.activitys

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.seltalia.bcurd.R
import com.seltalia.bcurd.ui.activitys.base.BaseActivity
import com.seltalia.bcurd.ui.widgets.CycleProgress
import com.seltalia.bcurd.ui.widgets.DialogListener
import com.seltalia.bcurd.ui.widgets.PowerDialog
import com.seltalia.bcurd.ui.widgets.countdowntimer.CountDownTimerSupport
import com.seltalia.bcurd.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.seltalia.bcurd.utils.AppPrefs
import common.AgreementManager
import agreement.AgreementUrls

/**
 * 闪屏引导页
 */
class SplashActivity : BaseActivity() {
    // 延迟时间（毫秒）
    private val splashDelayMs = 1000
    private var permissionDialog: PowerDialog? = null
    private var progressBar : CycleProgress?=null
    private var countDownTimer: CountDownTimerSupport? = null

    /**
     * 检查协议同意
     */
    private fun checkPrivacyAgreement() {
        // When consent is missing, the flow here stops and the startup helper's agreement dialog
        // is shown; the permission notice and loading are reached only through the else branch.
        if (!AgreementManager.getInstance().isAgreed()) {
            // 尚未同意协议，弹出协议
            getStartupHelper().showAgreementDialog()
        } else {
            // 已同意协议，执行后续逻辑
           checkPermissionNotice()
        }
    }

    /**
     * 导航到下一页面
     */
    private fun navigateToNext() {
        // Read with a default of true and set to false before leaving, so only the first launch
        // that gets this far opens GuideActivity; every later launch goes to MainActivity.
        val targetActivity = if (AppPrefs.getPrefs().getBoolean("first_guild", true)) {
            // 首次启动，跳到引导页
            AppPrefs.getPrefs().putBoolean("first_guild", false)
            GuideActivity::class.java
        } else {
            // 非首次启动，跳到首页
            MainActivity::class.java
        }

        switchToActivity(targetActivity)
    }
    /**
     * 开始加载
     */
    private fun startLoading() {
        // progressBar is assigned in initView before checkPrivacyAgreement, so this must not run
        // any earlier.
        progressBar!!.startOneAnim()
        try {
            // If creating or starting the timer throws, the catch navigates at once so the user is
            // not left on the splash.
            startCountdown()
        } catch (e: Exception) {
            // 异常情况下直接跳转
            navigateToNext()
        }

    }

    /**
     * 显示申请权限弹窗
     */
    private fun showPermissionDialog() {
        val bundle = Bundle()
        // Kept in a field so that finish and the dialog's own listener can check isShowing and
        // dismiss it.
        permissionDialog = PowerDialog(
            this,
            PermissionDialogListener(bundle, this)
        )
        permissionDialog?.show()
    }
    /**
     * 检查是否显示权限说明
     */
    private fun checkPermissionNotice() {
        // Defaults to true, so the notice keeps showing until one of its two closing buttons
        // clears the flag.
        if (AppPrefs.getPrefs().getBoolean("loan_permission_flag", true)) {
            showPermissionDialog()
        } else {
            startLoading()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initView() {
        // When the splash is started on top of an existing task, it finishes at once and runs none
        // of the startup flow.
        if (!isTaskRoot) {
            finish()
            return
        }
        progressBar=findViewById<CycleProgress>(R.id.progressBar)
        checkPrivacyAgreement()

    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }

    /**
     * Dismisses a showing permission dialog before the activity finishes, so the dialog does not
     * stay attached to a closing window.
     */
    override fun finish() {
        if (permissionDialog != null && permissionDialog!!.isShowing) {
            permissionDialog!!.dismiss()
            permissionDialog = null
        }
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 停止并清理计时器
        countDownTimer?.let {
            it.stop()
            countDownTimer = null
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes Back, so the user cannot leave during the agreement, permission
        // or countdown steps; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Both link branches write into the one Bundle given at construction, so opening one link and
     * then the other replaces the earlier title and URL.
     */
    class PermissionDialogListener(
        private val bundle: Bundle,
        private val activity: SplashActivity
    ) : DialogListener() {

        @SuppressLint("NonConstantResourceId")
        override fun onClick(v: View) {
            when (v.id) {
                R.id.tv_dialogper_agreement -> {
                    bundle.putString("web_title", activity.getString(R.string.register_name))
                    bundle.putString("web_url", AgreementUrls.getRegisterUrl())
                    activity.openActivityWithBundle(WebActivity::class.java, bundle)
                }
                R.id.tv_dialogper_policy -> {
                    bundle.putString("web_title", activity.getString(R.string.privacy_name))
                    bundle.putString("web_url", AgreementUrls.getPrivacyUrl())
                    activity.openActivityWithBundle(WebActivity::class.java, bundle)
                }

                // Either button ends the notice the same way: the dialog closes, the flag is
                // cleared so the notice does not return, the helper is notified, and loading
                // begins.
                R.id.btn_dialogper_back, R.id.btn_dialogper_next -> {
                    if (activity.permissionDialog != null && activity.permissionDialog!!.isShowing) {
                        activity.permissionDialog!!.dismiss()
                    }
                    AppPrefs.getPrefs().putBoolean("loan_permission_flag", false)
                    activity.getStartupHelper().onPermissionDialogClosed()
                    activity.startLoading()
                }
            }
        }
    }
    /**
     * 开始倒计时
     */
    fun startCountdown() {
        // Stops any earlier timer first, so two countdowns never both reach onFinish and navigate
        // twice.
        countDownTimer?.let {
            it.stop()
            countDownTimer = null
        }

        // The total is splashDelayMs (1000 ms) with a 1000 ms interval, so about one tick at most
        // comes before onFinish.
        countDownTimer = CountDownTimerSupport(splashDelayMs.toLong(), 1000).apply {
            setOnCountDownTimerListener(object : OnCountDownTimerListener {
                override fun onTick(millisUntilFinished: Long) {
                    // 可选：更新UI，显示倒计时
                }

                override fun onFinish() {
                    // Skips the progress update and navigation when the activity is already
                    // finishing.
                    if (!isFinishing) {
                        progressBar?.setCompleteNoAnim()
                        navigateToNext()
                    }
                }
            })
            start()
        }
    }
}
