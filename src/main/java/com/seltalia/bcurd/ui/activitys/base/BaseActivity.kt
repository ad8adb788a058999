package com.seltalia.bcurd.ui.activitys.base

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.presenter.unlock.BaseView
import com.seltalia.bcurd.ui.activitys.MobileLoginActivity
import manager.ApiProvider
import manager.UserManager

/**
 * Base of every screen: reads the extras, sets the layout, then runs initView; the flags choose
 * swipe-back, the login gate and the status bar. Each layout holds its own title bar and the theme has no
 * action bar, so the title-bar flag adds no second one.
 */
abstract class BaseActivity : AppCompatActivity(), BaseView {
    val context: Context get() = this
    private var loading: ProgressDialog? = null
    private val provider by lazy { ApiProvider() }
    private val startup by lazy { StartupHelper(this) }
    private var swipeStartX = -1f

    abstract fun getLayoutId(): Int

    open fun initArguments(bundle: Bundle?) {}

    open fun initView() {}

    open fun shouldShowTitleBar(): Boolean = false

    open fun isSwipeEnabled(): Boolean = true

    open fun isLoginRequired(): Boolean = false

    open fun isLightStatusBar(): Boolean = false

    open fun isStatusBarVisible(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.add(this)
        if (isLoginRequired() && !UserManager.getInstance().isLoggedIn()) {
            openActivity(MobileLoginActivity::class.java)
        }
        if (!isStatusBarVisible()) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (isLightStatusBar()) window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        initArguments(intent.extras)
        setContentView(getLayoutId())
        initView()
    }

    override fun onDestroy() {
        dismissLoading()
        AppManager.remove(this)
        super.onDestroy()
    }

    /** A swipe to the right that starts at the left edge closes the screen. */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (isSwipeEnabled()) {
            val edge = 24 * resources.displayMetrics.density
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> swipeStartX = if (ev.x < edge) ev.x else -1f
                MotionEvent.ACTION_UP -> if (swipeStartX >= 0 && ev.x - swipeStartX > window.decorView.width / 3) {
                    swipeStartX = -1f
                    finish()
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    fun getAppManager(): AppManager = AppManager

    fun getStartupHelper(): StartupHelper = startup

    fun getApiProvider(): ApiProvider = provider

    fun openActivity(cls: Class<*>) {
        startActivity(Intent(this, cls))
    }

    fun openActivityWithBundle(cls: Class<*>, bundle: Bundle) {
        startActivity(Intent(this, cls).putExtras(bundle))
    }

    /** Opens the screen and closes this one. */
    fun switchToActivity(cls: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(this, cls)
        bundle?.let { intent.putExtras(it) }
        startActivity(intent)
        finish()
    }

    /** Brings an open screen back to the top, closing those above it. */
    fun returnToActivity(cls: Class<*>) {
        startActivity(Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        finish()
    }

    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun showMessage(msg: String) {
        showToast(msg)
    }

    fun showMissingPermission(what: String) {
        showToast("请在设置中开启${what}权限")
    }

    override fun showLoading(msg: String) {
        if (isFinishing) return
        if (loading == null) loading = ProgressDialog(this).apply { setCancelable(false) }
        loading?.setMessage(msg)
        loading?.show()
    }

    override fun hideLoading() {
        dismissLoading()
    }

    fun dismissLoading() {
        loading?.dismiss()
    }
}
