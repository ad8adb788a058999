package com.seltalia.bcurd.ui.activitys.base

import android.Manifest
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import common.AgreementManager

/**
 * The startup steps before the splash countdown: the agreement dialog, and the runtime permissions that
 * the permission note announced.
 */
class StartupHelper(private val activity: BaseActivity) {

    /** Agreeing records it and runs the splash flow again; refusing leaves the app. */
    fun showAgreementDialog() {
        AlertDialog.Builder(activity)
            .setTitle("用户协议与隐私政策")
            .setMessage("欢迎使用！请您仔细阅读《用户注册协议》和《用户隐私协议》，同意后开始使用我们的服务。")
            .setCancelable(false)
            .setPositiveButton("同意") { _, _ ->
                AgreementManager.getInstance().setAgreed(true)
                activity.recreate()
            }
            .setNegativeButton("不同意") { _, _ -> activity.getAppManager().exitApp() }
            .show()
    }

    fun onPermissionDialogClosed() {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            REQUEST_PERMISSIONS
        )
    }

    companion object {
        private const val REQUEST_PERMISSIONS = 100
    }
}
