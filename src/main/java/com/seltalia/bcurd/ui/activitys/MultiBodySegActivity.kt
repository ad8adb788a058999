/*
 * Builds a group photo by stacking person cutouts over a starting image inside hot_container, then
 * snapshots the container to a file. The starting path comes from the bundle; each later image
 * goes from the photo dialog through a permission request, the camera or gallery, Luban
 * compression and BodySegmenter, and the result reaches PreStylePresenter, whose onResult adds a
 * new layer. imagePaths and imageViews are parallel lists that share the adapter's positions, so
 * every add or delete changes both at the same index. The right toolbar icon saves the snapshot
 * and runs it through the same VIP-gated compress-and-process path.
 */
package com.seltalia.bcurd.ui.activitys

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import adapter.ImageChooseAdapter
import com.seltalia.bcurd.R
import com.seltalia.bcurd.mvp.model.DealImageBean
import com.seltalia.bcurd.ui.activitys.base.BaseActivity
import com.seltalia.bcurd.ui.widgets.PhotoDialog
import com.seltalia.bcurd.ui.widgets.TransformativeImageView
import com.seltalia.bcurd.utils.DateUtils
import com.seltalia.bcurd.utils.DisplayUtils
import com.seltalia.bcurd.utils.FileUtils
import com.tbruyelle.rxpermissions.RxPermissions
import image.ImageLoader
import kotlinx.android.synthetic.main.activity_multi_body_seg.*
import manager.BodySegmenter
import manager.UserManager
import presenter.PreStylePresenter
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import view.BodySegView
import java.io.File
import java.util.Date
import java.util.Locale

/**
 * 多人合影页面，可添加多张人像抠图并叠加保存为合成图
 */
class MultiBodySegActivity : BaseActivity(), BodySegView, ImageChooseAdapter.ImageActionListener {

    /**
     * Filled from the bundle's "image_path" key, with the given default when the key is absent; it
     * stays null when no bundle arrives.
     */
    private var imagePath: String? = null
    /**
     * Set in launchCamera and read back in onActivityResult for request 17, because the camera
     * writes its photo here rather than returning it in the result intent.
     */
    private var cameraFile: File? = null
    private var photoDialog: PhotoDialog? = null
    private var adapter: ImageChooseAdapter? = null
    /**
     * Passed as the type through compressAndUpload to uploadImage, where this value routes the
     * result to requestBodySeg and any other type opens SaveStyleActivity instead.
     */
    private val segType = "bodySeg"
    /**
     * Layers in z-order of insertion; index 0 is the base image, whose size adjustHotContainerSize
     * copies onto the container.
     */
    private val imageViews = arrayListOf<View>()
    /**
     * The same list object is the adapter's data, so changing it and calling notifyDataSetChanged
     * refreshes the thumbnail strip.
     */
    private val imagePaths = arrayListOf<Any?>()
    /**
     * Created on first use in initView, attached there and detached in onDestroy.
     */
    private val preStylePresenter: PreStylePresenter by lazy { PreStylePresenter() }

    override fun initArguments(bundle: Bundle?) {
        super.initArguments(bundle)
        bundle?.run {
            imagePath = getString("image_path", "")
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_multi_body_seg

    override fun initView() {
        preStylePresenter.attachView(this)
        initToolbar()
        initRecyclerView()
    }

    override fun isLightStatusBar(): Boolean = true

    @SuppressLint("SetTextI18n")
    private fun initToolbar() {
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener {
            finish()
        }
        tv_title.text = "多人合影"
        iv_right_icon.visibility = View.VISIBLE
        iv_right_icon.setImageResource(R.mipmap.ic_style_right)
        iv_right_icon.setOnClickListener {
            saveComposite()
        }
    }

    private fun initRecyclerView() {
        // The base path goes in first so it sits at index 0 in both lists.
        imagePaths.add(imagePath)
        val imageView = createImageView()
        imageView.maxWidth = DisplayUtils.dp2px(400)
        // With WRAP_CONTENT width, MATCH_PARENT height and a 400dp cap, adjustViewBounds lets the
        // view's bounds follow the image's aspect ratio.
        imageView.adjustViewBounds = true
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        params.gravity = Gravity.CENTER
        imageView.layoutParams = params
        ImageLoader.load(this, imagePath, imageView)
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageViews.add(imageView)
        val container = hot_container
        container.addView(imageView)
        // Widths are still 0 before the first layout pass, so sizing waits for a global layout
        // callback; the listener passes itself so it can be removed once sizing succeeds.
        container.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    adjustHotContainerSize(this)
                }
            })
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recy_choose.layoutManager = linearLayoutManager
        adapter = ImageChooseAdapter(imagePaths)
        recy_choose.adapter = adapter
        adapter?.setOnImageActionListener(this)
    }

    /**
     * Shrinks the container to exactly the base view's measured size, e.g. a 300x500 base gives a
     * centered 300x500 container, which bounds the overlays and the later snapshot. If either
     * width is still 0 it returns and leaves the listener in place for the next layout pass.
     */
    private fun adjustHotContainerSize(listener: ViewTreeObserver.OnGlobalLayoutListener) {
        val containerWidth = hot_container.width
        val baseWidth = imageViews[0].width
        val baseHeight = imageViews[0].height
        if (containerWidth == 0 || baseWidth == 0) return
        val params = FrameLayout.LayoutParams(baseWidth, baseHeight)
        params.gravity = Gravity.CENTER
        hot_container.layoutParams = params
        hot_container.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }

    private fun createImageView(): TransformativeImageView {
        val imageView = TransformativeImageView(this)
        imageView.setMaxScaleFactor(1.0F)
        return imageView
    }

    override fun onAddClick(position: Int) {
        // 添加图片
        showPhotoDialog()
    }

    /**
     * The view is removed from the container and both lists at the same position, which keeps
     * later positions aligned across all three.
     */
    override fun onDeleteClick(position: Int) {
        // 删除图片
        hot_container.removeView(imageViews[position])
        imageViews.removeAt(position)
        imagePaths.removeAt(position)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Brings the tapped layer to the front. Its border turns on only when the adapter's current
     * selection differs from it, so tapping the already-selected item (selectedPosition 1, tap 1)
     * turns the border off. toggleSelection runs after the loop so the check sees the old
     * selection.
     */
    override fun onImageSelected(position: Int) {
        // 点击切换的图片View
        if (imageViews.size == 0) {
            return
        }
        for (index in 0 until imageViews.size) {
            val imageView = imageViews[index] as TransformativeImageView
            if (position == index) {
                imageView.bringToFront()
                if (adapter!!.selectedPosition != position) { //不是同一个
                    imageView.setOpenBorder(true)
                } else {
                    imageView.setOpenBorder(false)
                }
            } else {
                imageView.setOpenBorder(false)
            }
        }
        adapter?.toggleSelection(position)
    }

    private fun showPhotoDialog() {
        if (photoDialog == null) {
            photoDialog = PhotoDialog(this)
        }
        // The listener is set again on each show; choice 0 starts the camera flow, 1 the gallery
        // flow, and the dialog is dismissed after either.
        photoDialog?.setOnChangePhotoListener(object : PhotoDialog.OnChangePhotoListener {
            override fun onChangePhoto(which: Int) {
                if (which == 0) {
                    requestCameraPermission()
                } else if (which == 1) {
                    requestGalleryPermission()
                }
                photoDialog?.dismiss()
            }
        })
        photoDialog?.show()
    }

    @SuppressLint("CheckResult")
    fun requestCameraPermission() {
        // RxPermissions emits a single true only when every requested permission is granted, so
        // launchCamera receives false if either is denied.
        RxPermissions(this).request(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
            .subscribe { isGranted ->
                launchCamera(isGranted)
            }
    }

    @SuppressLint("CheckResult")
    fun requestGalleryPermission() {
        RxPermissions(this).request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
            .subscribe { isGranted ->
                launchGallery(isGranted)
            }
    }

    private fun launchCamera(isGranted: Boolean) {
        if (isGranted) {
            val dir = FileUtils.getImageDir(this)
            cameraFile = File(dir, DateUtils.formatDate(Date()) + ".jpg")
            val imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    this,
                    "com.seltalia.bcurd.fileprovider", cameraFile!!
                )
            } else {
                Uri.fromFile(cameraFile)
            }
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            // Request codes 17 (camera) and 18 (gallery) are the values onActivityResult branches
            // on.
            startActivityForResult(intent, 17)
        } else {
            showMissingPermission("照相、存储")
        }
    }

    private fun launchGallery(isGranted: Boolean) {
        if (isGranted) {
            val intent = Intent(Intent.ACTION_PICK)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            startActivityForResult(intent, 18)
        } else {
            showMissingPermission("存储")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The gallery returns a content URI, so the file path is read from the DATA column; a null
        // cursor, a missing column or no rows leaves localPath null and the pick is dropped.
        if (requestCode == 18) {
            if (resultCode == Activity.RESULT_OK) {
                val uri = data!!.data
                val projection = arrayOf(MediaStore.Images.Media.DATA)
                val cursor = contentResolver.query(uri!!, projection, null, null, null)
                var localPath: String? = null
                if (null != cursor) {
                    val columnIndex = cursor.getColumnIndex(projection[0])
                    if (cursor.moveToFirst() && columnIndex >= 0) localPath = cursor.getString(columnIndex)
                    cursor.close()
                }
                if (localPath != null) {
                    compressAndUpload(localPath, segType)
                }
            }
        } else if (requestCode == 17) {
            if (resultCode == Activity.RESULT_OK) {
                val path = cameraFile?.absolutePath
                if (path != null) {
                    compressAndUpload(path, segType)
                }
            }
        }
    }

    /**
     * Non-VIP users are sent to VipActivity and nothing is compressed or processed. Luban skips
     * compressing files under 100 KB, the filter excludes empty paths and .gif files from
     * compression, output goes to the image dir, and onSuccess hands the file to uploadImage.
     */
    private fun compressAndUpload(path: String, type: String) {
        if (!UserManager.getInstance().isVip()) {
            openActivity(VipActivity::class.java)
            return
        }
        val outDir = FileUtils.getImageDir(this)
        Luban.with(this)
            .load(path)
            .ignoreBy(100)
            .setTargetDir(outDir.path)
            .filter { path ->
                // gif 不压缩
                !TextUtils.isEmpty(path) && !path.lowercase(Locale.ROOT).endsWith(".gif")
            }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(file: File?) {
                    file?.run {
                        // 根据类型上传图片
                        uploadImage(file.path, type)
                    }
                }

                override fun onError(e: Throwable?) {
                    hideLoading()
                }
            }).launch()
    }

    private fun uploadImage(imagePath: String, type: String) {
        // If getInstance returns null nothing happens. Both callbacks post to the UI thread before
        // touching loading state or views.
        BodySegmenter.getInstance()?.run {
            process(type, imagePath)
            setCallback(object : BodySegmenter.ImageProcessorCallback {
                override fun onSuccess(result: String) {
                    runOnUiThread {
                        hideLoading()
                        // A body cut result goes to PreStylePresenter, which later answers through
                        // onResult or onError; any other type treats the result as the final image
                        // URL.
                        if (type == "bodySeg") {
                            requestBodySeg(result)
                        } else {
                            val bundle = Bundle()
                            bundle.putString("IMG_URL", result)
                            openActivityWithBundle(SaveStyleActivity::class.java, bundle)
                        }
                    }
                }

                override fun onError(errMsg: String) {
                    runOnUiThread {
                        hideLoading()
                        showToast(errMsg)
                    }
                }
            })
        }
    }

    override fun onError() {
        hideLoading()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResult(data: DealImageBean) {
        hideLoading()
        runOnUiThread {
            imagePaths.add(data.outUrl)
            adapter?.notifyDataSetChanged()
            val imageView = createImageView()
            ImageLoader.load(this, data.outUrl, imageView)
            imageViews.add(imageView)
            hot_container.addView(imageView)
        }
    }

    private fun requestBodySeg(path: String?) {
        path?.run {
            preStylePresenter.savePreStyle("bodySeg", path)
        }
    }

    /**
     * Borders are switched off first so no selection outline appears in the capture. The drawing
     * cache renders the container at its adjusted size; the bitmap belongs to the cache, so it is
     * written to disk before destroyDrawingCache. The saved path is rebuilt from the same dir and
     * name, then sent with an empty type so uploadImage opens SaveStyleActivity.
     */
    private fun saveComposite() {
        for (imageView in imageViews) {
            if (imageView is TransformativeImageView) {
                imageView.setOpenBorder(false)
            }
        }
        hot_container.invalidate()
        hot_container.setDrawingCacheEnabled(true)
        hot_container.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
        hot_container.buildDrawingCache()
        //获取容器截图
        val drawingCache: Bitmap = hot_container.getDrawingCache()
        val fileName = System.currentTimeMillis().toString() + ".jpeg"
        //保存截图到图片目录
        val imageDir = FileUtils.getImageDir(this)
        FileUtils.saveBitmap(imageDir.path, fileName, drawingCache)
        hot_container.destroyDrawingCache()
        hot_container.setDrawingCacheEnabled(false)
        val filePath = imageDir.path + File.separator + fileName
        compressAndUpload(filePath, "")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView() in initView.
        preStylePresenter.detachView()
    }
}
