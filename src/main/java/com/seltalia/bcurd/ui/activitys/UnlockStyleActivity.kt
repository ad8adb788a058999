/*
 * Shows hot styles as a vertical list that moves one page at a time. Each page can switch between
 * its effect image and its original image. Unlocking a style starts a chain: pick or take a photo,
 * compress it, run body segmentation, then open the preview screen. initArguments fills hotStyles,
 * and initView copies them into preStyles and scrolls to the starting page. Reaching the last page
 * asks the presenter for more, and the results are appended in onHotStylesLoaded. currentIndex is
 * shared state: page selection writes it, and the click handlers and navigateToPreview read it.
 */
package com.seltalia.bcurd.ui.activitys

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import adapter.PreStyleAdapter
import app.presenter.unlock.UnlockStylePresenter
import com.dingmouren.layoutmanagergroup.viewpager.OnViewPagerListener
import com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager
import com.seltalia.bcurd.R
import com.seltalia.bcurd.common.PhotoConstant
import com.seltalia.bcurd.mvp.model.HotStyleBean
import com.seltalia.bcurd.mvp.model.HotStyleListBean
import com.seltalia.bcurd.mvp.model.PreStyleBean
import com.seltalia.bcurd.ui.activitys.base.BaseActivity
import com.seltalia.bcurd.ui.widgets.PhotoDialog
import com.seltalia.bcurd.utils.DateUtils
import com.seltalia.bcurd.utils.DisplayUtils
import com.seltalia.bcurd.utils.FileUtils
import com.tbruyelle.rxpermissions.RxPermissions
import contract.UnlockStyleView
import decoration.SpaceItemDecoration
import extension.init
import image.ImageLoader
import kotlinx.android.synthetic.main.activity_unlockstyle.*
import listener.ItemChildClickListener
import manager.BodySegmenter
import manager.UserManager
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.Date
import java.util.Locale

/**
 *@Description：热门风格解锁
 */
class UnlockStyleActivity:BaseActivity(),UnlockStyleView {
    /**
     * Page to scroll to at startup, read from CURRENT_INDEX with a default of 0.
     */
    private var initialIndex = 0
    /**
     * Number of the last page requested. loadNextPage raises it before each request, and
     * decrementPage lowers it again.
     */
    private var currentPage = 0
    private val presenter by lazy { UnlockStylePresenter() }
    /**
     * Holds only the styles passed in through the bundle. Pages loaded later go straight into
     * preStyles.
     */
    private val hotStyles = arrayListOf<HotStyleBean>()
    /**
     * Backing list of the adapter. It is changed in place, so every add must be followed by a
     * notify call for the list to redraw.
     */
    private val preStyles = arrayListOf<PreStyleBean>()
    private val layoutManager by lazy { ViewPagerLayoutManager(this,RecyclerView.VERTICAL) }
    private val adapter by lazy { PreStyleAdapter(preStyles,this@UnlockStyleActivity) }
    /**
     * Position of the page now on screen, used as an index into preStyles.
     */
    private var currentIndex=0
    /**
     * Kept in a field because the camera writes to this file and onActivityResult needs its path
     * after the camera returns.
     */
    private var photoFile: File? = null
    /**
     * Created on first use and reused by every later showPhotoDialog call.
     */
    private var photoDialog: PhotoDialog? = null

    /**
     * With a null bundle, both lists stay empty and all indexes stay 0.
     */
    override fun initArguments(bundle: Bundle?) {
        super.initArguments(bundle)
        if (bundle!=null){
            // A missing key gives null, which leaves hotStyles unchanged.
            bundle.getParcelableArrayList<HotStyleBean>("HOT_STYLE_DATA").let {
                if (it != null) {
                    hotStyles.addAll(it)
                }
            }
            initialIndex = bundle.getInt("CURRENT_INDEX",0)
            currentPage = bundle.getInt("CURRENT_PAGE",0)
            // Starts equal to initialIndex, so the title and click handlers target the starting
            // page before any page is selected.
            currentIndex = initialIndex
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_unlockstyle

    override fun initView() {
        // Attached first so presenter callbacks such as onHotStylesLoaded and decrementPage reach
        // this view. It is detached in onDestroy.
        presenter.attachView(this)
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener {
            finish()
        }
        // Reads hotStyles directly, so the passed list must have an entry at CURRENT_INDEX. Later
        // titles come from preStyles.
        tv_title.text=hotStyles[currentIndex].name
        recyclerView.init(layoutManager,adapter)
            .addItemDecoration(SpaceItemDecoration(0,DisplayUtils.dp2px(8)))
        layoutManager.setOnViewPagerListener(object:OnViewPagerListener{
            override fun onInitComplete() {

            }

            override fun onPageRelease(isNext: Boolean, position: Int) {

            }

            // Stores the new position and updates the title. isBottom is true on the last page,
            // which triggers loading of the next page.
            override fun onPageSelected(position: Int, isBottom: Boolean) {
                currentIndex=position
                tv_title.text=preStyles[currentIndex].name
                if (isBottom){
                    loadNextPage()
                }
            }

        })
        adapter.setItemChildClickListener(object : ItemChildClickListener{
            override fun onItemChildClick(view: View?, position: Int) {
                 // Both branches act on the page at currentIndex, the one last selected, not on
                 // the position argument.
                 if (view?.id == R.id.tv_change_style) {
                    //切换原图与特效图
                    val layout = view.parent as ViewGroup
                    val imageView = layout.findViewById<ImageView>(R.id.iv_style)
                    // Flips isOriginal. Going from false to true loads effectUrl, and going back
                    // loads imageUrl. Every entry is built with false, so the first tap shows the
                    // effect image.
                    if (!preStyles[currentIndex].isOriginal!!) {
                        //特效图
                        preStyles[currentIndex].isOriginal = true
                        ImageLoader.load(
                            this@UnlockStyleActivity,
                            preStyles[currentIndex].effectUrl,
                            imageView
                        )
                    } else {
                        //原图
                        preStyles[currentIndex].isOriginal = false
                        ImageLoader.load(
                            this@UnlockStyleActivity,
                            preStyles[currentIndex].imageUrl,
                            imageView
                        )
                    }
                 } else if (view?.id == R.id.btn_unlock) {
                    //解锁
                    preStyles[currentIndex].lock!!
                    // Unlocking goes through the photo dialog. The chosen photo then flows through
                    // onActivityResult, compressAndSegment and segmentPhoto.
                    showPhotoDialog()
                }
            }

        })
        // Maps each passed style into a PreStyleBean with isOriginal false. onHotStylesLoaded
        // builds its entries the same way.
        hotStyles.forEach { hotStyleBean ->
            preStyles.add( PreStyleBean(1,
                hotStyleBean.effectUrl,
                hotStyleBean.imageUrl,
                hotStyleBean.imageid,
                hotStyleBean.lock,
                hotStyleBean.name,
                hotStyleBean.remark,
                false))
        }
        adapter.notifyDataSetChanged()
        // Runs after the notify call so the target position exists in the adapter.
        layoutManager.scrollToPosition(initialIndex)

    }

    override fun decrementPage() {
        // Moves back one page but never below 1. For example, 4 becomes 3, and 1 stays 1.
        currentPage = if (currentPage==1)1 else currentPage-1
    }

    override fun shouldShowTitleBar(): Boolean = false

    /**
     * Appends to the existing pages rather than replacing them. notifyDataSetChanged then rebinds
     * the whole list.
     */
    override fun onHotStylesLoaded(data:HotStyleListBean) {
        data.list.forEach { bean->
            preStyles.add( PreStyleBean(1,
                bean.effectUrl,
                bean.imageUrl,
                bean.imageid,
                bean.lock,
                bean.name,
                bean.remark,
                false))
        }
        adapter.notifyDataSetChanged()
    }
    //调用相机拍照
    private fun openCameraCallback(granted: Boolean) {
        if (granted) {
            // The file name comes from the formatted current date and is placed in the app's image
            // directory.
            photoFile = File(FileUtils.getImageDir(this), DateUtils.formatDate(Date()) + ".jpg")
            val photoUri: Uri
            // From Android N on, passing a file URI to another app in an intent throws
            // FileUriExposedException. A FileProvider content URI is used instead, and its
            // authority must match the provider declared in the manifest.
            photoUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    this,
                    "com.seltalia.bcurd.fileprovider",
                    photoFile!!
                )
            } else {
                Uri.fromFile(photoFile)
            }
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            // Request code 17 is matched by the camera branch in onActivityResult.
            startActivityForResult(takePictureIntent, 17)
        } else {
            // The toast text names the permissions that were refused.
            showToast("照相、存储")
        }
    }

    private fun openGalleryCallback(granted: Boolean) {
        if (granted) {
            val galleryIntent = Intent(Intent.ACTION_PICK)
            galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            // Request code 18 is matched by the gallery branch in onActivityResult.
            startActivityForResult(galleryIntent, 18)
        } else {
            showToast("存储")
        }
    }

    fun requestCameraPermission() {
        // RxPermissions emits one boolean, which is true only when every requested permission is
        // granted.
        RxPermissions(this)
            .request(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribe { granted: Boolean ->
                openCameraCallback(
                    granted
                )
            }
    }

    fun requestGalleryPermission() {
        RxPermissions(this)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribe { granted: Boolean ->
                openGalleryCallback(
                    granted
                )
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            //拍照
            17 -> if (resultCode == RESULT_OK) {
                // Without a stored photoFile there is no path to process, so the result is
                // ignored.
                if (photoFile != null) {
                    compressAndSegment(photoFile!!.absolutePath)
                }
            }
            //相册
            18 -> if (resultCode == RESULT_OK) {
                // Turns the picked content URI into a file path through the DATA column. If the
                // query returns null, the cursor is empty, or the column is missing, photoPath
                // stays null and nothing more happens.
                val selectedImage =
                    data!!.data
                val filePathColumn =
                    arrayOf(MediaStore.Images.Media.DATA)
                var cursor =
                    contentResolver.query(selectedImage!!, filePathColumn, null, null, null)
                var photoPath: String? = null
                if (cursor != null) {
                    val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                    if (cursor.moveToFirst() && columnIndex >= 0) photoPath = cursor.getString(columnIndex)
                    cursor.close()
                }
                photoPath?.let { compressAndSegment(it) }
            }
            else -> { //ignore
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the listener so the layout manager stops referring to this activity's anonymous
        // object.
        layoutManager.setOnViewPagerListener(null)
        presenter.detachView()
    }
    private fun showSegmentError(errorInfo: String) {
        showToast(errorInfo)
    }

    /**
     * Sends the effect image of the current page together with the segmented photo path to
     * PreStyleActivity.
     */
    private fun navigateToPreview(imgPath: String) {
        val bundle = Bundle()
        bundle.putString("STYLE_TYPE","bodySeg")
        bundle.putString("HOT_STYLE_IMG", preStyles[currentIndex].effectUrl)
        bundle.putString("PHOTO_PATH",imgPath)
        openActivityWithBundle(PreStyleActivity::class.java, bundle)
    }


    private fun compressAndSegment(photoPath: String) {
        // Users who are not VIP are sent to VipActivity, and their photo is not processed.
        if (!UserManager.getInstance().isVip()){
            openActivity(VipActivity::class.java)
            return
        }
        val imageDir = FileUtils.getImageDir(this)
        // With Luban, files below 100 KB are not compressed. The filter skips empty paths and
        // GIFs. Output is written into the image directory, and onSuccess receives the resulting
        // file.
        Luban.with(this)
            .load(photoPath)
            .ignoreBy(100)
            .setTargetDir(imageDir.path)
            .filter { path: String ->
                !TextUtils.isEmpty(path) && !path.lowercase(
                    Locale.ROOT
                ).endsWith(".gif")
            }.setCompressListener(object : OnCompressListener {
                override fun onStart() {}
                override fun onSuccess(file: File?) {
                    if (file != null) {
                        segmentPhoto(file.path)
                    }
                }

                override fun onError(throwable: Throwable?) {
                    showToast("图片压缩失败")
                }
            }).launch()
    }

    /**
     * If getInstance returns null, nothing happens and no message is shown.
     */
    private fun segmentPhoto(photoPath: String) {
        val segmenter = BodySegmenter.getInstance()
        if (segmenter != null) {
            segmenter.process(PhotoConstant.BODY_SEG.name, photoPath)
            segmenter.setCallback(object : BodySegmenter.ImageProcessorCallback {
                // Both callbacks hop to the main thread with runOnUiThread before touching the UI
                // or starting an activity.
                override fun onSuccess(imgPath: String) {
                    runOnUiThread { navigateToPreview(imgPath) }
                }

                override fun onError(errorInfo: String) {
                    runOnUiThread { showSegmentError(errorInfo) }
                }
            })
        }
    }

    //加载下一页
    fun loadNextPage() {
        // The page number is raised before the request, and each request asks for 10 items.
        currentPage += 1
        presenter.loadPage(currentPage, 10)
    }
    fun showPhotoDialog() {
        if (photoDialog == null) {
            photoDialog = PhotoDialog(this)
        }
        val dialog = photoDialog
        if (dialog != null) {
            // The listener is set again on each showing. Choice 0 asks for camera access, choice 1
            // asks for storage access to pick from the gallery, and any other value only dismisses
            // the dialog.
            dialog.setOnChangePhotoListener ( object :PhotoDialog.OnChangePhotoListener{
                override fun onChangePhoto(choice: Int) {
                    when (choice) {
                        0 -> {
                            //拍照
                            requestCameraPermission()
                        }
                        1 -> {
                            //从相册选择
                            requestGalleryPermission()
                        }
                    }
                    dialog.dismiss()
                }
            })
            dialog.show()
        }
    }

    companion object

}
