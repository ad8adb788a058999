package com.seltalia.bcurd.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.seltalia.bcurd.R
import com.seltalia.bcurd.utils.FileUtils
import image.ImageLoader
import java.io.File
import java.io.IOException

/**
 * Share card for one picture: the picture (aligned to the bottom of its frame when showBottom,
 * centred otherwise), the sharer's avatar, a title and a line of text. The share button writes
 * the picture under `cacheDir/share/` and offers it to other apps through the FileProvider.
 */
class ShareSingleDialog(
    private val activity: Activity,
    private val bitmap: Bitmap,
    showBottom: Boolean
) : Dialog(activity) {

    /** Told when the picture has been handed to the share chooser. */
    interface OnShareOKListener {
        fun onShareOk()
    }

    private var shareOKListener: OnShareOKListener? = null
    private val avatarView: ImageView
    private val titleView: TextView
    private val contentView: TextView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_share_single)
        setupWindow(0.85f)
        val imageView = findViewById<ImageView>(R.id.iv_dialog_share_img)!!
        // The view is as tall as the scaled picture (at most its frame), so its gravity places
        // the picture at the bottom of the frame or in the middle.
        (imageView.layoutParams as FrameLayout.LayoutParams).gravity =
            if (showBottom) Gravity.BOTTOM else Gravity.CENTER
        imageView.setImageBitmap(bitmap)
        avatarView = findViewById<ImageView>(R.id.iv_dialog_share_avatar)!!
        titleView = findViewById<TextView>(R.id.tv_dialog_share_title)!!
        contentView = findViewById<TextView>(R.id.tv_dialog_share_content)!!
        findViewById<View>(R.id.tv_dialog_share_btn)!!.setOnClickListener { share() }
    }

    fun setOnShareOKListener(listener: OnShareOKListener) {
        shareOKListener = listener
    }

    /** Loads the avatar from [url]; without one the round placeholder is shown. */
    fun setShareAvatar(url: String?) {
        if (url.isNullOrEmpty()) {
            avatarView.setImageResource(R.drawable.dialog_share_avatar_placeholder)
        } else {
            ImageLoader.load(activity, url, avatarView, R.drawable.dialog_share_avatar_placeholder)
        }
    }

    fun setShareTitle(title: String) {
        titleView.text = title
    }

    fun setShareContent(content: String) {
        contentView.text = content
    }

    private fun share() {
        val file = try {
            writeShareFile()
        } catch (e: IOException) {
            Toast.makeText(activity, "图片保存失败，无法分享", Toast.LENGTH_SHORT).show()
            return
        }
        val uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/jpeg"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, "分享到"))
        shareOKListener?.onShareOk()
        dismiss()
    }

    /** Writes the picture as a JPEG under `cacheDir/share/` and returns the file. */
    private fun writeShareFile(): File {
        val dir = File(activity.cacheDir, "share")
        val name = "share_" + System.currentTimeMillis() + ".jpg"
        FileUtils.saveBitmap(dir.path, name, bitmap)
        return File(dir, name)
    }

    companion object {
        private const val FILE_PROVIDER_AUTHORITY = "com.seltalia.bcurd.fileprovider"
    }
}
