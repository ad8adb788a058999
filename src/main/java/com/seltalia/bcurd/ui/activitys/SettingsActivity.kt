/*
 * Builds and drives the settings screen. bindSettingItems fills a set of reusable rows, each with
 * the same child ids tv_left, tv_right and iv_right, and registers the activity as the one click
 * listener for all of them. onClick sends each view id to a dialog, a login screen, a web page or
 * another activity, and drops taps that FastClickUtils reports as too fast. The phone and WeChat
 * labels and the logout button depend on UserManager state, so onResume reads that state again
 * each time the screen resumes. Logout, cache clearing and the account-closing mail each run
 * inside a dialog listener, and each listener dismisses its dialog before doing its work.
 */
package com.seltalia.bcurd.ui.activitys

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import click.FastClickUtils
import com.seltalia.bcurd.R
import com.seltalia.bcurd.ui.activitys.base.BaseActivity
import com.seltalia.bcurd.ui.widgets.CustomDialogAsApple
import com.seltalia.bcurd.ui.widgets.DialogListener
import com.seltalia.bcurd.ui.widgets.DialogUtils
import com.seltalia.bcurd.utils.CacheUtils
import com.seltalia.bcurd.utils.ClipboardUtils
import com.seltalia.bcurd.utils.SpanUtils
import com.seltalia.bcurd.utils.ToastUtils
import agreement.AgreementUrls
import manager.UserManager

/**
 * Implements View.OnClickListener itself, so every row, the button and the title bar icon share
 * the single dispatcher in onClick.
 */
class SettingsActivity : BaseActivity(), View.OnClickListener{
    /**
     * Created on first use and then reused by every method here; login state is read through it
     * each time a label is set, not stored in fields of this class.
     */
    private val userManager by lazy { UserManager.getInstance() }

    /**
     * Asks before logging out. In this dialog the left button confirms: only that id calls logout
     * and closes the screen, while the right button and any other view just dismiss.
     */
    private fun showLogoutDialog() {
        val dialog = CustomDialogAsApple(context, object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View?) {
                dialog?.dismiss()
                if (v?.id == R.id.dialog_btn_left) {
                    userManager.logout()
                    // finish follows logout at once, so the screen does not stay up with the
                    // logged-in labels and the logout button still shown.
                    finish()
                }
            }
        })
        dialog.setContent("确定要退出登录吗？")
        dialog.setLeft("确定")
        dialog.setRight("取消")
        dialog.show()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }

    override fun initView() {
        bindSettingItems()
        // Overwrites the WeChat value set in bindSettingItems with getWechatNickname without
        // checking the WeChat id.
        findViewById<View>(R.id.item_wechat).findViewById<TextView>(R.id.tv_right).text = userManager.getWechatNickname()
    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }

    override fun onClick(v: View?) {
        // A tap that FastClickUtils reports as too fast for the same view id is ignored before any
        // branch runs, so a double tap cannot open two screens or two dialogs.
        if (FastClickUtils.isFastClick(v?.id)) return
        when (v?.id) {
            R.id.iv_left_icon -> onBackPressed()

            R.id.item_aboutUs -> openActivity(AboutusActivity::class.java)

            // The phone and WeChat rows act only for a logged-out user: when isLoggedIn is true
            // the tap does nothing, otherwise the matching login screen opens.
            R.id.item_phone -> {
                if (userManager.isLoggedIn()) return
                openActivity(MobileLoginActivity::class.java)
            }
            R.id.item_wechat -> {
                if (userManager.isLoggedIn()) return
                openActivity(WxLoginActivity::class.java)
            }

            R.id.item_cleanCache -> {
                showClearCacheDialog()
            }
            // Both agreement rows open WebActivity with a fresh Bundle carrying the keys web_title
            // and web_url; only the string resource and the AgreementUrls getter differ.
            R.id.item_userAgree -> {
                val bundle = Bundle().apply {
                    putString("web_title", getString(R.string.register_name))
                    putString("web_url", AgreementUrls.getRegisterUrl())
                }
                openActivityWithBundle(WebActivity::class.java,bundle)
            }
            R.id.item_privacyAgree -> {
                val bundle = Bundle().apply {
                    putString("web_title", getString(R.string.privacy_name))
                    putString("web_url", AgreementUrls.getPrivacyUrl())
                }
                openActivityWithBundle(WebActivity::class.java,bundle)
            }
            // This row does not close the account inside the app; it only shows the mail
            // instructions from showEmailDialog.
            R.id.item_cancel -> {
                showEmailDialog()
            }
            R.id.btn_switch -> showLogoutDialog()
        }
    }

    /**
     * This runs on every resume, not only in initView, so returning from a login screen updates
     * the logout button and the phone and WeChat labels.
     */
    override fun onResume() {
        super.onResume()
        // The logout button is shown only while logged in; otherwise it is set to GONE, so it
        // takes no space in the layout.
        findViewById<Button>(R.id.btn_switch).visibility = if (userManager.isLoggedIn()) View.VISIBLE else View.GONE
        // TextUtils.isEmpty treats both null and an empty string as missing, so either case shows
        // the placeholder instead of a blank label.
        if (!TextUtils.isEmpty(userManager.getMobile())) {
            findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_right).text = userManager.getMobile()
        } else {
            findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_right).text = "未授权"
        }
        // The branch is chosen by the WeChat id, but the label shows the nickname.
        if (!TextUtils.isEmpty(userManager.getWechatId())) {
            findViewById<View>(R.id.item_wechat).findViewById<TextView>(R.id.tv_right).text = userManager.getWechatNickname()
        } else {
            findViewById<View>(R.id.item_wechat).findViewById<TextView>(R.id.tv_right).text = "未授权"
        }
    }

    /**
     * Asks before clearing the cache. The button roles are the reverse of the logout dialog: here
     * the right button confirms and the left one only dismisses.
     */
    private fun showClearCacheDialog() {
        val dialog = CustomDialogAsApple(context, object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View?) {
                dialog?.dismiss()
                if (v?.id == R.id.dialog_btn_left) {
                } else if (v?.id == R.id.dialog_btn_right) {
                    // After clearing, the size label is set to a fixed 0KB rather than calling
                    // CacheUtils.getTotalCacheSize again.
                    CacheUtils.clearAllCache()
                    findViewById<View>(R.id.item_cleanCache).findViewById<TextView>(R.id.tv_right).text = "0KB"
                }
            }
        })
        dialog.setTitle("提示")
        dialog.setContent("确定清除缓存吗?")
        dialog.setLeft("取消")
        dialog.setRight("确定")
        dialog.show()
    }

    /**
     * Builds a two-line message with SpanUtils, the instruction and then the address, with a
     * foreground color set after the address is appended. It shows the message in a DialogUtils
     * dialog whose listener is CopyEmailListener.
     */
    private fun showEmailDialog() {
        val mail = "service@company.example"
        val msg = SpanUtils().apply {
            append("注销账户请发送邮件到\n")
            append(mail)
            setForegroundColor(ContextCompat.getColor(this@SettingsActivity, R.color.color_FF9837))
        }.create()
        DialogUtils.showDialog(this@SettingsActivity, msg, "提示", "确定", CopyEmailListener(mail, this@SettingsActivity))
    }

    /**
     * CutPasteId is suppressed because the rows repeat lookups of the same child ids. Each of
     * those lookups is made inside its own row view, so it finds that row's child.
     */
    @SuppressLint("CutPasteId")
    private fun bindSettingItems() {
        findViewById<TextView>(R.id.tv_title).text = "设置"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)

        findViewById<View>(R.id.item_phone).setOnClickListener(this)
        findViewById<View>(R.id.item_wechat).setOnClickListener(this)
        findViewById<View>(R.id.item_cleanCache).setOnClickListener(this)
        findViewById<View>(R.id.item_userAgree).setOnClickListener(this)
        findViewById<View>(R.id.item_privacyAgree).setOnClickListener(this)
        findViewById<View>(R.id.item_aboutUs).setOnClickListener(this)
        findViewById<View>(R.id.item_cancel).setOnClickListener(this)
        findViewById<Button>(R.id.btn_switch).setOnClickListener(this)

        // Each row follows the same pattern: label text, a 56 by 56 pixel icon to the left of the
        // label, then either the tv_right value text or the iv_right image made visible.
        // setCompoundDrawables uses the bounds already set on the drawable, so setBounds must run
        // first.
        findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_left).text = "手机号"
        val mobileDrawable = ContextCompat.getDrawable(this@SettingsActivity, R.mipmap.icon_settings_tel)
        mobileDrawable?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_left).setCompoundDrawables(mobileDrawable, null, null, null)
        findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<View>(R.id.item_phone).findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
        findViewById<View>(R.id.item_phone).findViewById<TextView>(R.id.tv_right).text = if (TextUtils.isEmpty(userManager.getMobile())) "未绑定" else userManager.getMobile()

        findViewById<View>(R.id.item_wechat).findViewById<TextView>(R.id.tv_left).text = "微信昵称"
        val wechatDrawable = ContextCompat.getDrawable(this@SettingsActivity, R.mipmap.icon_settings_wechat)
        wechatDrawable?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_wechat).findViewById<TextView>(R.id.tv_left).setCompoundDrawables(wechatDrawable, null, null, null)
        findViewById<View>(R.id.item_wechat).findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<View>(R.id.item_wechat).findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
        findViewById<View>(R.id.item_wechat).findViewById<TextView>(R.id.tv_right).text = if (TextUtils.isEmpty(userManager.getWechatId())) "未授权" else userManager.getWechatNickname()

        // The ID row gets no click listener above, so it only displays the result of getUserId.
        findViewById<View>(R.id.item_invitedCode).findViewById<TextView>(R.id.tv_left).text = "豆丁相机ID"
        val inviteDrawable = ContextCompat.getDrawable(this@SettingsActivity, R.mipmap.icon_settings_invite)
        inviteDrawable?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_invitedCode).findViewById<TextView>(R.id.tv_left).setCompoundDrawables(inviteDrawable, null, null, null)
        findViewById<View>(R.id.item_invitedCode).findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<View>(R.id.item_invitedCode).findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
        findViewById<View>(R.id.item_invitedCode).findViewById<TextView>(R.id.tv_right).text = userManager.getUserId()

        // The cache size text comes from CacheUtils.getTotalCacheSize when the rows are bound, and
        // the clear dialog is the only code here that changes it later.
        findViewById<View>(R.id.item_cleanCache).findViewById<TextView>(R.id.tv_left).text = "清理缓存"
        val cleanDrawable = ContextCompat.getDrawable(this@SettingsActivity, R.mipmap.icon_settings_clean)
        cleanDrawable?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_cleanCache).findViewById<TextView>(R.id.tv_left).setCompoundDrawables(cleanDrawable, null, null, null)
        findViewById<View>(R.id.item_cleanCache).findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<View>(R.id.item_cleanCache).findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
        findViewById<View>(R.id.item_cleanCache).findViewById<TextView>(R.id.tv_right).text = CacheUtils.getTotalCacheSize(this@SettingsActivity)

        // From here on the rows are links: the value text is hidden, iv_right is shown, and their
        // taps are handled in onClick.
        findViewById<View>(R.id.item_userAgree).findViewById<TextView>(R.id.tv_left).text = "服务协议"
        val userDrawable = ContextCompat.getDrawable(this@SettingsActivity, R.mipmap.icon_settings_user)
        userDrawable?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_userAgree).findViewById<TextView>(R.id.tv_left).setCompoundDrawables(userDrawable, null, null, null)
        findViewById<View>(R.id.item_userAgree).findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        findViewById<View>(R.id.item_userAgree).findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE

        findViewById<View>(R.id.item_privacyAgree).findViewById<TextView>(R.id.tv_left).text = "隐私协议"
        val privacyDrawable = ContextCompat.getDrawable(this@SettingsActivity, R.mipmap.icon_settings_privacy)
        privacyDrawable?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_privacyAgree).findViewById<TextView>(R.id.tv_left).setCompoundDrawables(privacyDrawable, null, null, null)
        findViewById<View>(R.id.item_privacyAgree).findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        findViewById<View>(R.id.item_privacyAgree).findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE

        findViewById<View>(R.id.item_aboutUs).findViewById<TextView>(R.id.tv_left).text = "关于我们"
        val aboutDrawable = ContextCompat.getDrawable(this@SettingsActivity, R.mipmap.icon_settings_about)
        aboutDrawable?.setBounds(0, 0, 56, 56)
        findViewById<View>(R.id.item_aboutUs).findViewById<TextView>(R.id.tv_left).setCompoundDrawables(aboutDrawable, null, null, null)
        findViewById<View>(R.id.item_aboutUs).findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        findViewById<View>(R.id.item_aboutUs).findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE

        findViewById<View>(R.id.item_cancel).findViewById<TextView>(R.id.tv_left).text = "注销账号"
        val cancelDrawable = ContextCompat.getDrawable(this@SettingsActivity, R.mipmap.icon_settings_cancel)
        // This icon alone is inset by one pixel on each side, which gives a 54 by 54 drawing area
        // inside the same 56 pixel slot the other icons use.
        cancelDrawable?.setBounds(1, 1, 55, 55)
        findViewById<View>(R.id.item_cancel).findViewById<TextView>(R.id.tv_left).setCompoundDrawables(cancelDrawable, null, null, null)
        findViewById<View>(R.id.item_cancel).findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        findViewById<View>(R.id.item_cancel).findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE
    }

    /**
     * A nested class, not an inner one, so it reaches the activity only through the reference
     * passed in. It ignores which view was clicked: any click dismisses the dialog, copies the
     * address, shows a toast and opens the mail chooser.
     */
    class CopyEmailListener(private val email: String, private val activity: SettingsActivity): DialogListener() {
        override fun onClick(dialog: Dialog?, v: View?) {
            dialog?.dismiss()
            ClipboardUtils.copy(email)
            ToastUtils.showToast(activity, "邮箱已经复制到您的剪切板上!")
            // ACTION_SENDTO with a mailto URI limits the choice to apps that handle mailto, and
            // the chooser lets the user pick one. A subject and a body template with three
            // labelled blank lines are filled in ahead of time.
            val uri = Uri.parse("mailto:$email")
            val intent = Intent(Intent.ACTION_SENDTO, uri)
            intent.putExtra(Intent.EXTRA_EMAIL, email)
            intent.putExtra(Intent.EXTRA_SUBJECT, "申请注销账户")
            intent.putExtra(Intent.EXTRA_TEXT, "申请注销账户ID：\n申请注销账户微信号：\n申请注销账户手机号：\n")
            activity.startActivity(Intent.createChooser(intent, "选择邮箱"))
        }
    }
}
