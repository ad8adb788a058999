/*
 * Shows an intro screen for one photo effect chosen by the STYLE_TYPE argument, then lets the user
 * supply a photo from the camera or the gallery. initArguments sets styleType before initView uses
 * it to pick the preview image and texts. The button opens a PhotoDialog whose choice asks for
 * permissions and then starts the camera or a picker with request code 17 or 18. onActivityResult
 * turns the result into a file path and, for VIP users, passes styleType and that path to
 * PreStyleActivity; other users are sent to VipActivity. photoFile is shared between the camera
 * launch and its result.
 */
package com.seltalia.bcurd.ui.activitys

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import com.seltalia.bcurd.R
import com.seltalia.bcurd.ui.activitys.base.BaseActivity
import com.seltalia.bcurd.ui.widgets.PhotoDialog
import com.seltalia.bcurd.utils.DateUtils
import com.seltalia.bcurd.utils.FileUtils
import com.tbruyelle.rxpermissions.RxPermissions
import java.io.File
import java.util.Date
import kotlinx.android.synthetic.main.activity_samplestyle.*
import manager.UserManager
import image.ImageLoader
import app.presenter.unlock.SamplePresenter

class SampleStyleActivity : BaseActivity() {
    /**
     * Created on first access in initView, where attachView binds it to this activity; onDestroy
     * detaches it.
     */
    private val sampleStylePresenter: SamplePresenter by lazy {
        SamplePresenter()
    }

    /**
     * Stays "changeToOld" only when no argument bundle arrives; a bundle without STYLE_TYPE sets
     * it to "", which matches no branch in initView.
     */
    private var styleType: String = "changeToOld"
    /**
     * Set just before the camera is launched and read back in onActivityResult for request code
     * 17, because the capture result is found only at this location.
     */
    private var photoFile: File? = null

    override fun initArguments(bundle: Bundle?) {
        super.initArguments(bundle)
        bundle?.let {
            // getString with a default never returns null, so the non-null String field can take
            // it directly.
            styleType = it.getString("STYLE_TYPE", "")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_samplestyle
    }

    override fun shouldShowTitleBar(): Boolean = false

    override fun initView() {
        sampleStylePresenter.attachView(this)

        btnSample.text = "立即使用"

        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener {
            finish()
        }

        btnSample.setOnClickListener {
            onPhotoChangeRequested()
        }

        // Only these four values change the screen; any other value leaves the layout's own
        // preview and texts.
        when (styleType) {
            "changeToOld" -> {
                ImageLoader.load(
                    this,
                    R.mipmap.bg_to_old,
                    iv_pre
                )
                tvStyleName.text = "变老特效"
                tv_title.text = "变老特效"
                tv_sub_title.text = "想看看当你老了的样子吗？"
                tvStyleStr2.text =
                    "年高可以带来智慧与经历，优雅得老去是最美的人生体验！"
            }
            "changeToYoung" -> {
                ImageLoader.load(
                    this,
                    R.mipmap.bg_to_young,
                    iv_pre
                )
                tvStyleName.text = "变年轻特效"
                tv_title.text = "变年轻特效"
                tv_sub_title.text = "想看看你年轻时候的样子吗？"
                tvStyleStr2.text =
                    "一键穿越时空，回到过去，看看校园时代自己青涩的模样吧！"
            }
            "image_color" -> {
                ImageLoader.load(
                    this,
                    R.mipmap.bg_image_color,
                    iv_pre
                )
                tvStyleName.text = "黑白照片上色"
                tv_title.text = "黑白照片上色"
                // The two photo-repair styles hide the subtitle instead of setting its text.
                tv_sub_title.visibility = View.GONE
                tvStyleStr2.text =
                    "我们每个人的家里或多或少都有几张珍贵的黑白老照片，如果能将这些黑白照片变成彩色，使其重焕生机，得到的将会有更多的感动。"
            }
            "image_clarity" -> {
                ImageLoader.load(
                    this,
                    R.mipmap.bg_old_repair,
                    iv_pre
                )
                tvStyleName.text = "老照片修复"
                tv_title.text = "老照片修复"
                tv_sub_title.visibility = View.GONE
                tvStyleStr2.text =
                    "照片会随着时间的流逝，慢慢变旧，泛黄，破损。但是这些老照片，都代表着每个人的珍贵记忆。如果能够修复还原，将这些照片存储下来，那将是非常有价值，有意义的。"
            }
        }

    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        super.onDestroy()
        sampleStylePresenter.detachView()
    }

    /**
     * Built once on first use and then reused, so each later click sets a new listener on the same
     * dialog.
     */
    private var photoDialog: PhotoDialog? = null

    fun onPhotoChangeRequested() {
        showPhotoDialog()
    }

    fun showPhotoDialog() {
        if (photoDialog == null) {
            photoDialog = PhotoDialog(this)
        }
        photoDialog?.apply {
            setOnChangePhotoListener(object :
                PhotoDialog.OnChangePhotoListener {
                override fun onChangePhoto(which: Int) {
                    // 0 picks the camera and 1 the gallery; any other value only dismisses the
                    // dialog.
                    when (which) {
                        0 -> {
                            requestCameraPermission()
                        }
                        1 -> {
                            requestGalleryPermission()
                        }
                    }
                    dismiss()
                }
            })
            show()
        }
    }

    /**
     * 申请获取摄像头的权限
     */
    fun requestCameraPermission() {
        // isAllow is true only when both camera and storage are granted; otherwise the
        // missing-permission message is shown and nothing is launched.
        RxPermissions(this).request(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe { isAllow ->
            if (isAllow) {
                // 去拍照
                // 直接调用系统相机，传入指定位置存放
                photoFile = File(FileUtils.getImageDir(this), "${DateUtils.formatDate(Date())}.jpg")
                var photoUri: Uri? = null
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(
                        this,
                        "com.seltalia.bcurd.fileprovider",
                        photoFile!!
                    )
                } else {
                    photoUri = Uri.fromFile(photoFile!!)
                }
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                    putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                    // Request code 17 is matched in onActivityResult, which then reads photoFile
                    // instead of the returned intent.
                    startActivityForResult(this, 17)
                }
            } else {
                showMissingPermission("照相、存储")
            }
        }
    }

    fun requestGalleryPermission() {
        RxPermissions(this).request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe { isAllow ->
            if (isAllow) {
                val intent = Intent(Intent.ACTION_PICK)
                intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*"
                ) // 设置数据源
                // Request code 18 is matched in onActivityResult, which reads the picked URI from
                // the returned intent.
                startActivityForResult(intent, 18)
            } else {
                showMissingPermission("存储")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Stays null unless a branch below resolves it; an unknown request code or a cancelled
        // result returns before any navigation.
        var path: String? = null
        if (requestCode == 17) {
            if (resultCode != Activity.RESULT_OK) return
            // If photoFile is null the result is dropped; otherwise its path is used without
            // checking that the camera wrote the file.
            val file = photoFile ?: return
            path = file.absolutePath
        } else if (requestCode == 18) {
            if (resultCode != Activity.RESULT_OK) return
            val uri = data!!.data
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            // This resolves the picked content URI to a file path through the DATA column. If the
            // query returns null, no row or no such column, path stays null and null is still forwarded.
            var cursor: Cursor? = contentResolver.query(uri!!, proj, null, null, null)
            if (cursor != null) {
                val colIndex = cursor.getColumnIndex(proj[0])
                if (cursor.moveToFirst() && colIndex >= 0) path = cursor.getString(colIndex)
                cursor.close()
            }
        } else {
            return
        }
        // Only VIP users reach the preview screen with the chosen style and photo path; others go
        // to VipActivity and the photo is not passed on.
        if (UserManager.getInstance().isVip()) {
            val bundle = Bundle()
            bundle.putString("STYLE_TYPE", styleType)
            bundle.putString("PHOTO_PATH", path)
            openActivityWithBundle(PreStyleActivity::class.java, bundle)
        } else {
            openActivity(VipActivity::class.java)
        }
    }
}
