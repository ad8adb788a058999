/*
 * Shows a result image from the IMG_URL argument with a back button, a save action and a share
 * action. initView displays the image and starts a Glide bitmap load whose result builds the share
 * dialog. Saving loads the same URL again as a bitmap and writes it under a date-based name. The
 * share button does nothing until that first load completes, since shareDialog stays null until
 * then.
 */
package com.seltalia.bcurd.ui.activitys

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.seltalia.bcurd.R
import com.seltalia.bcurd.ui.activitys.base.BaseActivity
import com.seltalia.bcurd.ui.widgets.ShareSingleDialog
import com.seltalia.bcurd.utils.DateUtils
import com.seltalia.bcurd.utils.FileSaveUtils
import java.util.Date
import kotlinx.android.synthetic.main.activity_savestyle.*
import manager.UserManager
import image.ImageLoader

class SaveStyleActivity : BaseActivity() {
    private var imgUrl: String? = null
    /**
     * Passed to ShareSingleDialog as its third argument; stays false when the bundle or the key is
     * missing.
     */
    private var showBottom: Boolean = false

    override fun initArguments(bundle: Bundle?) {
        super.initArguments(bundle)
        bundle?.let {
            // With the "" default, a bundle lacking IMG_URL gives an empty string rather than
            // null, so the let below still runs.
            imgUrl = it.getString("IMG_URL", "")
            showBottom = it.getBoolean("IMG_BOTTOM", false)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_savestyle
    }

    override fun shouldShowTitleBar(): Boolean = false

    override fun initView() {
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener {
            finish()
        }

        tv_title.text = "保存图片"

        imgUrl?.let {
            ImageLoader.load(this, it, iv_img)
        }

        loadImageBitmap()

        tvSaveLeft.setOnClickListener {
            saveImageToAlbum()
        }

        tvSaveRight.setOnClickListener {
            openShareDialog()
        }
    }

    companion object

    /**
     * Loads imgUrl as a Bitmap and builds the share dialog once it is ready; if the load fails, no
     * dialog is created.
     */
    fun loadImageBitmap() {
        Glide.with(this)
            .asBitmap()
            .load(imgUrl)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    createShareDialog(resource)
                }
            })
    }

    fun saveImageToAlbum() {
        Glide.with(this).asBitmap()

            .load(imgUrl).into(object : SimpleTarget<Bitmap>() {

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The saved name is the formatted current date plus ".jpeg", so the file has
                    // no link to imgUrl.
                    val fileName = DateUtils.formatDate(Date()) + ".jpeg"
                    FileSaveUtils.saveBitmap(context, resource, fileName)
                    showToast("图片保存到相册成功！")
                }
            })
    }

    private var shareDialog: ShareSingleDialog? = null

    private fun createShareDialog(bitmap: Bitmap) {
        shareDialog = ShareSingleDialog(this, bitmap, showBottom)
        shareDialog?.setOnShareOKListener(object : ShareSingleDialog.OnShareOKListener {
            override fun onShareOk() {

            }

        })

        // Greeting uses the nickname, falling back to the account when the nickname is null or
        // empty.
        var title =
            "Hi,我是" + if (TextUtils.isEmpty(UserManager.getInstance().getNickname())) UserManager.getInstance()
                .getAccount() else UserManager.getInstance().getNickname()
        shareDialog?.apply {
            setShareAvatar(UserManager.getInstance().getAvatar())
            setShareTitle(title)
            setShareContent("这里有超多好玩的特效玩法，你也来试试吧！")
        }
    }

    fun openShareDialog() {
        // Does nothing until the callback in loadImageBitmap has created the dialog.
        shareDialog?.show()
    }
}
