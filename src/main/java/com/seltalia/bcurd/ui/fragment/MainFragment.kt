/*
 * The home tab logs in, loads the server's hot styles into a two-column grid, and opens the unlock
 * screen at a tapped style. Four entries open the sample screen with a style type; the other three
 * pick a photo through PhotoDialog, the camera or the gallery, and the path reaches onPhotoChosen
 * through onActivityResult. Cut-out and ID photo then need VIP, compress the photo with Luban and
 * upload it through BodySegmenter before a presenter is called. The presenter callbacks open the
 * next screen. entryId, set on each tap, chooses the branch at every later step.
 */
package com.seltalia.bcurd.ui.fragment

import adapter.HotStyleAdapter
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import app.presenter.unlock.HomePresenter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.seltalia.bcurd.R
import com.seltalia.bcurd.common.ScanConstant
import com.seltalia.bcurd.mvp.model.DealImageBean
import com.seltalia.bcurd.mvp.model.HotStyleBean
import com.seltalia.bcurd.mvp.model.HotStyleListBean
import com.seltalia.bcurd.mvp.model.IDPhotoBean
import com.seltalia.bcurd.ui.activitys.ChangeIDPhotoActivity
import com.seltalia.bcurd.ui.activitys.CheckIDPhotoActivity
import com.seltalia.bcurd.ui.activitys.CutOutActivity
import com.seltalia.bcurd.ui.activitys.MultiBodySegActivity
import com.seltalia.bcurd.ui.activitys.SampleStyleActivity
import com.seltalia.bcurd.ui.activitys.UnlockStyleActivity
import com.seltalia.bcurd.ui.activitys.VipActivity
import com.seltalia.bcurd.ui.widgets.PhotoDialog
import com.seltalia.bcurd.utils.DateUtils
import com.seltalia.bcurd.utils.FileUtils
import com.tbruyelle.rxpermissions.RxPermissions
import common.AppConfig
import contract.SegmentView
import kotlinx.android.synthetic.main.fragment_main.*
import listener.ItemClickListener
import manager.BodySegmenter
import manager.UserManager
import presenter.MainPresenter
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import views.HomeView
import java.io.File
import java.util.Date
import java.util.Locale

/**
 * The home tab: the style entries and the hot styles of the server. The photo entries (multi-person,
 * cut-out, ID photo) pick a photo first; cut-out and ID photo send it to the server.
 */
class MainFragment : BaseFragment(), HomeView, SegmentView, OnRefreshListener, View.OnClickListener {
    /**
     * Both presenters are attached in initData and detached in onDestroy; their callbacks end in
     * the view methods below.
     */
    private val homePresenter by lazy { HomePresenter() }
    private val mainPresenter by lazy { MainPresenter() }
    private val hotStyles = arrayListOf<HotStyleBean>()
    private var photoDialog: PhotoDialog? = null
    /**
     * Holds the camera's target file between the launch and onActivityResult, because the capture
     * intent returns no path.
     */
    private var photoFile: File? = null
    /**
     * The original chosen photo, not the compressed copy; showErrorList sends this path on.
     */
    private var photoPath: String? = null
    /**
     * View id of the last photo entry tapped, 0 before any; onPhotoChosen and upload branch on it.
     */
    private var entryId = 0

    override fun getLayoutResId(): Int = R.layout.fragment_main

    override fun initData() {
        homePresenter.attachView(this)
        mainPresenter.attachView(this)
        // The adapter shares the hotStyles list, so showHotStyles refills it in place and only has
        // to notify.
        val adapter = HotStyleAdapter(requireContext(), hotStyles)
        adapter.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                openUnlockStyle(position)
            }
        })
        rv_hot_style.layoutManager = GridLayoutManager(requireContext(), 2)
        rv_hot_style.adapter = adapter
        srl_home.setOnRefreshListener(this)
        listOf(tv_home_old, tv_home_young, tv_home_color, tv_home_clarity, tv_home_multi, tv_home_cutout, tv_home_idphoto)
            .forEach { it.setOnClickListener(this) }
        // The first load starts with the login; a pull before any successful load repeats the same
        // chain.
        homePresenter.login()
    }

    override fun onDestroy() {
        super.onDestroy()
        homePresenter.detachView()
        mainPresenter.detachView()
    }

    /** Until hot styles have loaded once, a pull runs the whole chain from the device login. */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Reloads page 1 with 10 styles, the same page that openUnlockStyle tells the next screen
        // it continues from.
        if (AppConfig.hotStylesLoaded) homePresenter.loadHotStyles(1, 10) else homePresenter.login()
    }

    override fun showHotStyles(data: HotStyleListBean) {
        hotStyles.clear()
        hotStyles.addAll(data.list)
        // Safe calls, because the result can arrive after the fragment's views are gone and the
        // synthetic views are then null.
        rv_hot_style?.adapter?.notifyDataSetChanged()
        srl_home?.finishRefresh(true)
    }

    /** The presenter ends the refresh this way when the login or the load failed. */
    override fun finishRefresh() {
        srl_home?.finishRefresh(false)
    }

    /** The first page (10 styles) is shown, so UnlockStyle goes on from page 1. */
    private fun openUnlockStyle(position: Int) {
        val intent = Intent(requireContext(), UnlockStyleActivity::class.java)
        // The whole list goes along, and position indexes into it.
        intent.putParcelableArrayListExtra("HOT_STYLE_DATA", hotStyles)
        intent.putExtra("CURRENT_INDEX", position)
        intent.putExtra("CURRENT_PAGE", 1)
        startActivity(intent)
    }

    override fun onClick(v: View) {
        // Only these four ids map to a style type; the multi-person, cut-out and ID photo entries
        // get null and fall through to the photo flow.
        val styleType = when (v.id) {
            R.id.tv_home_old -> "changeToOld"
            R.id.tv_home_young -> "changeToYoung"
            R.id.tv_home_color -> "image_color"
            R.id.tv_home_clarity -> "image_clarity"
            else -> null
        }
        if (styleType != null) {
            startActivity(Intent(requireContext(), SampleStyleActivity::class.java).putExtra("STYLE_TYPE", styleType))
            return
        }
        entryId = v.id
        // The dialog is built once and reused; the listener is set again on each tap.
        if (photoDialog == null) photoDialog = PhotoDialog(requireActivity())
        photoDialog?.setOnChangePhotoListener(object : PhotoDialog.OnChangePhotoListener {
            override fun onChangePhoto(type: Int) {
                // Type 0 is the camera and type 1 the gallery; any other type only closes the
                // dialog.
                when (type) {
                    0 -> requestPhoto(true)
                    1 -> requestPhoto(false)
                }
                photoDialog?.dismiss()
            }
        })
        photoDialog?.show()
    }

    private fun requestPhoto(camera: Boolean) {
        // The camera also writes a file, so it needs storage as well; the refusal toast names the
        // same permissions.
        val permissions = if (camera) arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        else arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        RxPermissions(requireActivity()).request(*permissions).subscribe { granted ->
            if (!granted) {
                showToast("请在设置中开启${if (camera) "照相、存储" else "存储"}权限")
            } else if (camera) {
                photoFile = File(FileUtils.getImageDir(requireContext()), DateUtils.formatDate(Date()) + ".jpg")
                val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(requireContext(), "com.seltalia.bcurd.fileprovider", photoFile!!)
                } else {
                    Uri.fromFile(photoFile)
                }
                // Request code 17 is the camera and 18 the gallery; onActivityResult matches on
                // them.
                startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri), 17)
            } else {
                val intent = Intent(Intent.ACTION_PICK)
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                startActivityForResult(intent, 18)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture or pick changes nothing.
        if (resultCode != Activity.RESULT_OK) return
        var path: String? = null
        if (requestCode == 17) {
            path = photoFile?.absolutePath
        } else if (requestCode == 18) {
            // The gallery returns a content URI; its DATA column gives the file path, and a null
            // or empty cursor leaves path null, so nothing follows.
            val column = arrayOf(MediaStore.Images.Media.DATA)
            data?.data?.let { uri ->
                requireContext().contentResolver.query(uri, column, null, null, null)?.use {
                    if (it.moveToFirst()) path = it.getString(it.getColumnIndexOrThrow(column[0]))
                }
            }
        }
        path?.let { onPhotoChosen(it) }
    }

    /** Multi-person opens with the photo as background; cut-out and ID photo are for VIP users. */
    private fun onPhotoChosen(path: String) {
        photoPath = path
        // Multi-person returns before the VIP check, so it is open to every user.
        if (entryId == R.id.tv_home_multi) {
            startActivity(Intent(requireContext(), MultiBodySegActivity::class.java).putExtra("image_path", path))
            return
        }
        if (!UserManager.getInstance().isVip()) {
            openActivity(VipActivity::class.java)
            return
        }
        showLoading("加载中...")
        // Luban leaves files under 100 KB as they are and writes its output to the app's image
        // folder; the filter keeps GIF paths out of compression.
        Luban.with(requireContext()).load(path).ignoreBy(100).setTargetDir(FileUtils.getImageDir(requireContext()).path)
            .filter { !it.lowercase(Locale.ROOT).endsWith(".gif") }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {}

                override fun onSuccess(file: File?) {
                    file?.let { upload(it.path) }
                }

                override fun onError(e: Throwable?) {
                    hideLoading()
                    showToast("图片压缩失败")
                }
            }).launch()
    }

    private fun upload(path: String) {
        val idPhoto = entryId == R.id.tv_home_idphoto
        BodySegmenter.getInstance()?.run {
            // The upload type is the id_photo enum name for the ID photo entry and "bodySeg" for
            // cut-out.
            process(if (idPhoto) ScanConstant.id_photo.name else "bodySeg", path)
            setCallback(object : BodySegmenter.ImageProcessorCallback {
                override fun onSuccess(imgPath: String) {
                    // The callback may run off the main thread, so it switches to the UI thread;
                    // once the fragment is detached, activity is null and the result is dropped.
                    activity?.runOnUiThread {
                        // The ID photo is generated at spec "1" on blue, the starting values that
                        // showPhoto passes to the editor.
                        if (idPhoto) homePresenter.generatePhoto(imgPath, "1", "blue") else mainPresenter.dealImage("bodySeg", imgPath)
                    }
                }

                override fun onError(errorInfo: String) {
                    activity?.runOnUiThread {
                        hideLoading()
                        showToast(errorInfo)
                    }
                }
            })
        }
    }

    override fun onSegmentSuccess(data: DealImageBean) {
        hideLoading()
        // The cut-out editor opens on the server's output URL.
        startActivity(Intent(requireContext(), CutOutActivity::class.java).putExtra("image_path", data.outUrl))
    }

    override fun onSegmentFail() {
        hideLoading()
    }

    /** A usable photo: the editor starts at 一寸 on blue, from the uploaded original. */
    override fun showPhoto(photoBean: IDPhotoBean) {
        val intent = Intent(requireContext(), ChangeIDPhotoActivity::class.java)
        intent.putExtra("image_photo_inch", photoBean.specID)
        intent.putExtra("image_photo_color", photoBean.bkColor)
        intent.putExtra("image_oss_path", photoBean.imgUrl)
        intent.putExtra("image_third_path", photoBean.result)
        intent.putExtra("data_bean", photoBean)
        startActivity(intent)
    }

    override fun showErrorList(errList: ArrayList<String>?) {
        val intent = Intent(requireContext(), CheckIDPhotoActivity::class.java)
        intent.putStringArrayListExtra("error_list", errList)
        // The check screen shows the original photo with the server's reasons.
        intent.putExtra("image_path", photoPath)
        startActivity(intent)
    }
}
