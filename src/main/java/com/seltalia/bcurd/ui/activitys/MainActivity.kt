/*
 * Hosts two tab fragments in content_layout and runs a photo flow that ends in body segmentation.
 * Tab clicks go through showHomeTab or showMyTab, which record the tab in the shared
 * AppConfig.tabIndex and pass the target to switchFragment, which hides the current fragment and
 * adds or shows the target. The tab_iv_position button opens a PhotoDialog and asks for camera or
 * storage permission. The chosen image returns through onActivityResult, is compressed with Luban
 * for VIP users only, and then goes to BodySegmenter and on to MainPresenter. The presenter
 * answers through the SegmentView callbacks, and a success opens SaveStyleActivity with the result
 * URL.
 */
package com.seltalia.bcurd.ui.activitys

import android.Manifest
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.seltalia.bcurd.R
import com.seltalia.bcurd.mvp.model.DealImageBean
import com.seltalia.bcurd.ui.activitys.base.BaseActivity
import com.seltalia.bcurd.ui.fragment.MainFragment
import com.seltalia.bcurd.ui.fragment.MyFragment
import com.seltalia.bcurd.ui.widgets.PhotoDialog
import com.seltalia.bcurd.utils.DateUtils
import com.seltalia.bcurd.utils.FileUtils
import com.tbruyelle.rxpermissions.RxPermissions
import common.AppConfig
import contract.SegmentView
import manager.BodySegmenter
import manager.UserManager
import presenter.MainPresenter
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.Date
import java.util.Locale

class MainActivity : BaseActivity(), View.OnClickListener, SegmentView {
    override fun isSwipeEnabled(): Boolean {
        return false
    }

    private var contentLayout: LinearLayout? = null
    private var homeIcon: ImageView? = null
    private var homeText: TextView? = null
    private var myIcon: ImageView? = null
    private var myText: TextView? = null

    private var mainFragment: Fragment? = null
    private var myFragment: Fragment? = null
    /**
     * The fragment now on screen. switchFragment hides it with a non-null assertion, so it must be
     * set before any tab switch.
     */
    private var currentFragment: Fragment? = null

    private val mainPresenter: MainPresenter by lazy { MainPresenter() }

    private var photoDialog: PhotoDialog? = null
    /**
     * Last path delivered by BodySegmenter's onSuccess callback.
     */
    private var imagePath: String? = null
    /**
     * Target file for the camera shot. The capture result in onActivityResult carries no path, so
     * the file is read back from this field. It is not kept across recreation, because
     * onSaveInstanceState stores nothing.
     */
    private var photoFile: File? = null
    private var audioManager: AudioManager? = null

    /**
     * Time in milliseconds of the last back press that showed the exit toast. It is 0 until the
     * first press.
     */
    private var lastBackPressTime: Long = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * super is not called, so the fragment manager's state is not written to the bundle and
     * initView builds the tabs afresh on every create.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // State is not saved.
    }

    /**
     * The presenter is attached first so later segmentation results have a view to report to. The
     * tab click listeners are registered before the first fragment is committed.
     */
    override fun initView() {
        mainPresenter.attachView(this)
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        contentLayout = findViewById(R.id.content_layout)
        homeIcon = findViewById(R.id.tab_iv_loan)
        homeText = findViewById(R.id.tab_tv_loan)
        myIcon = findViewById(R.id.tab_iv_my)
        myText = findViewById(R.id.tab_tv_my)

        findViewById<View>(R.id.tab_rl_loan).setOnClickListener(this)
        findViewById<View>(R.id.tab_iv_position).setOnClickListener(this)
        findViewById<View>(R.id.tab_rl_my).setOnClickListener(this)

        // tabIndex 0 is the main tab and 2 is the "my" tab, matching showHomeTab and showMyTab.
        AppConfig.tabIndex = 0
        if (mainFragment == null) {
            mainFragment = MainFragment()
        }
        // currentFragment is assigned only in this branch, and switchFragment relies on it being
        // non-null.
        if (!mainFragment!!.isAdded) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.content_layout, mainFragment!!).commit()
            currentFragment = mainFragment
        }
        // Marks the home tab as selected to match the fragment just added. The "my" tab views keep
        // their layout defaults until a switch.
        if (homeIcon != null) {
            homeIcon!!.isSelected = true
            homeText!!.isSelected = true
        }
    }

    /**
     * Public so other code can return to the main tab. The fragment is created when first needed
     * and reused after that, and only one of the two tab icons stays visible.
     */
    fun showHomeTab() {
        AppConfig.tabIndex = 0
        if (mainFragment == null) mainFragment = MainFragment()
        val transaction = supportFragmentManager.beginTransaction()
        switchFragment(transaction, mainFragment!!)
        homeIcon!!.isSelected = true
        homeText!!.isSelected = true
        myIcon!!.isSelected = false
        myText!!.isSelected = false
        homeIcon!!.visibility = View.VISIBLE
        myIcon!!.visibility = View.INVISIBLE
    }

    private fun showMyTab() {
        AppConfig.tabIndex = 2
        if (myFragment == null) myFragment = MyFragment()
        val transaction = supportFragmentManager.beginTransaction()
        switchFragment(transaction, myFragment!!)
        homeIcon!!.isSelected = false
        homeText!!.isSelected = false
        myIcon!!.isSelected = true
        myText!!.isSelected = true
        homeIcon!!.visibility = View.INVISIBLE
        myIcon!!.visibility = View.VISIBLE
    }

    /**
     * A fragment is added to content_layout the first time it is shown and only shown after that,
     * so each tab keeps its instance while hidden. Example: home, then my, then home adds
     * MyFragment once, then hides it and shows MainFragment again. A call with the fragment that
     * is already current commits nothing.
     */
    private fun switchFragment(transaction: FragmentTransaction, fragment: Fragment) {
        if (currentFragment === fragment) return
        val targetTransaction: FragmentTransaction =
            if (!fragment.isAdded) {
                transaction.hide(currentFragment!!).add(R.id.content_layout, fragment)
            } else {
                transaction.hide(currentFragment!!).show(fragment)
            }
        targetTransaction.commit()
        currentFragment = fragment
    }

    fun openPhotoChooser() {
        showPhotoDialog()
    }

    /**
     * One dialog is reused across opens, and its listener is set again each time. Type 0 starts
     * the camera path and type 1 the gallery path. Any other value only dismisses the dialog.
     */
    private fun showPhotoDialog() {
        if (photoDialog == null) {
            photoDialog = PhotoDialog(this)
        }
        val dialog = photoDialog
        dialog?.setOnChangePhotoListener(object : PhotoDialog.OnChangePhotoListener {
            override fun onChangePhoto(type: Int) {
                when (type) {
                    0 -> requestCamera()
                    1 -> requestGallery()
                }
                dialog?.dismiss()
            }
        })
        dialog?.show()
    }

    /**
     * Camera and storage must both be granted. RxPermissions emits one combined result, which
     * openCamera receives.
     */
    fun requestCamera() {
        val rxPermissions = RxPermissions(this)
        rxPermissions.request(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe { granted -> openCamera(granted) }
    }

    private fun openCamera(granted: Boolean) {
        if (granted) {
            // The file name comes from the current date as formatted by DateUtils, inside the app
            // image directory. Two shots whose dates format to the same text share one file.
            photoFile = File(
                FileUtils.getImageDir(this),
                DateUtils.formatDate(Date()) + ".jpg"
            )
            val imageUri: Uri =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        this,
                        "com.seltalia.bcurd.fileprovider", photoFile!!
                    )
                } else {
                    Uri.fromFile(photoFile)
                }
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            // Request code 17 marks a camera result in onActivityResult, and 18 marks a gallery
            // result.
            startActivityForResult(intent, 17)
        } else {
            showMissingPermission("照相、存储")
        }
    }

    fun requestGallery() {
        val rxPermissions = RxPermissions(this)
        rxPermissions.request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe { granted -> openGallery(granted) }
    }

    private fun openGallery(granted: Boolean) {
        if (granted) {
            val intent = Intent(Intent.ACTION_PICK)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            startActivityForResult(intent, 18)
        } else {
            showMissingPermission("存储")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For a successful gallery result, data and its Uri are asserted non-null, so a result
        // without a Uri throws here.
        when (requestCode) {
            18 -> if (resultCode == RESULT_OK) {
                val selectedImage = data!!.data
                val filePathColumn =
                    arrayOf(MediaStore.Images.Media.DATA)
                val cursor = contentResolver.query(
                    selectedImage!!, filePathColumn, null, null, null
                )
                // Only the first row's DATA column is read. With a null cursor, no row, no such
                // column or a null path nothing is compressed.
                var picturePath: String? = null
                if (cursor != null) {
                    val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                    if (cursor.moveToFirst() && columnIndex >= 0) picturePath = cursor.getString(columnIndex)
                    cursor.close()
                }
                picturePath?.let { compressImage(it, "bodySeg") }
            }

            17 -> if (resultCode == RESULT_OK) {
                // photoFile is null if the activity was recreated while the camera was open,
                // because nothing is saved in onSaveInstanceState. In that case the result is
                // dropped.
                if (photoFile != null)
                    compressImage(
                        photoFile!!.absolutePath,
                        "bodySeg"
                    )
            }
        }
    }

    /**
     * Non-VIP users are sent to VipActivity and the image goes no further. For VIP users, Luban
     * writes the compressed copy into the app image directory, with ignoreBy(100) as its size
     * threshold. The resulting file goes to segmentImage. On error the loading indicator is hidden
     * and the flow stops.
     */
    private fun compressImage(inputPic: String, type: String) {
        if (!UserManager.getInstance().isVip()) {
            openActivity(VipActivity::class.java)
            return
        }

        val fileDir = FileUtils.getImageDir(this)
        Luban.with(this).load(inputPic).ignoreBy(100).setTargetDir(fileDir.path)
            .filter { path -> isNotGif(path) }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {}

                override fun onSuccess(file: File?) {
                    if (file != null) {
                        segmentImage(file.path, type)
                    }
                }

                override fun onError(e: Throwable?) {
                    hideLoading()
                }
            })
            .launch()
    }

    /**
     * Returns false for null or empty paths and for any path ending in .gif in any letter case,
     * for example photo.GIF. Luban's filter uses this result for each input.
     */
    private fun isNotGif(path: String?): Boolean {
        return !(TextUtils.isEmpty(path) ||
                path!!.lowercase(Locale.ROOT).endsWith(".gif"))
    }

    /**
     * Nothing happens if BodySegmenter.getInstance() returns null. Both callbacks move to the UI
     * thread because they touch views and the presenter. On success the result path goes to
     * MainPresenter.dealImage, whose outcome comes back through onSegmentSuccess or onSegmentFail.
     */
    private fun segmentImage(imagePath: String, type: String) {
        BodySegmenter.getInstance()?.let {
            it.process(type, imagePath)
            it.setCallback(object : BodySegmenter.ImageProcessorCallback {
                override fun onSuccess(imgPath: String) {
                    runOnUiThread {
                        this@MainActivity.imagePath = imgPath
                        mainPresenter.dealImage("bodySeg", imgPath)
                    }
                }


                override fun onError(errorInfo: String) {
                    runOnUiThread {
                        hideLoading()
                        showToast(errorInfo)
                    }
                }
            })
        }
    }

    override fun onSegmentFail() {
        hideLoading()
    }

    /**
     * Both presenter outcomes hide the loading indicator. On success, the outUrl from
     * DealImageBean is passed on under IMG_URL together with the fixed style key.
     */
    override fun onSegmentSuccess(data: DealImageBean) {
        hideLoading()
        val bundle = Bundle()
        bundle.putString("IMG_URL", data.outUrl)
        bundle.putString("STYLE_TYPE", "bodySeg")
        bundle.putBoolean("IMG_BOTTOM", true)
        openActivityWithBundle(SaveStyleActivity::class.java, bundle)
    }

    /**
     * tab_rl_loan is the home tab and tab_rl_my is the "my" tab. tab_iv_position starts the photo
     * flow instead of switching tabs.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tab_rl_loan -> showHomeTab()
            R.id.tab_iv_position -> openPhotoChooser()
            R.id.tab_rl_my -> showMyTab()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        currentFragment = null
        audioManager = null
    }

    /**
     * Back needs two presses within 2000 ms to exit. A press at 10000 ms shows the toast and
     * stores 10000; a press at 11500 ms (gap 1500) exits; a press at 12500 ms (gap 2500) only
     * shows the toast again and stores the new time. Volume keys change the music stream with the
     * system volume UI shown. Every branch returns true, so no key, including unlisted ones,
     * reaches the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastBackPressTime < 2000) {
                getAppManager().exitApp()
            } else {
                showToast("再次点击退出" + getString(R.string.app_name))
                lastBackPressTime = currentTime
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Handle volume key events
            if (audioManager != null) {
                audioManager!!.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI
                )
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Handle volume key events
            if (audioManager != null) {
                audioManager!!.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI
                )
            }
            return true
        }
        return true
    }

    override fun onResume() {
        super.onResume()
    }
}
