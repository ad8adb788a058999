/*
 * Shows a generated ID photo and lets the user change its background colour and size, then save
 * it. Arguments supply the starting size code, colour key, the remote source path, the first
 * preview image and any existing photo bean. Each colour or size pick sends a new request through
 * IdPhotoPresenter, whose result arrives in showPhoto and replaces the bean, colour, size and
 * preview. Saving downloads the current result, writes it to a named local file and hands that
 * file to the shared BodySegmenter. When processing succeeds, the bean is submitted, and the
 * screen closes 1.5 seconds after onSubmitSuccess.
 */
package com.seltalia.bcurd.ui.activitys

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import manager.BodySegmenter
import app.presenter.unlock.IdPhotoPresenter
import views.ChangeIDPhotoView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.seltalia.bcurd.R
import com.seltalia.bcurd.common.ScanConstant
import com.seltalia.bcurd.mvp.model.IDPhotoBean
import com.seltalia.bcurd.ui.activitys.base.BaseActivity
import com.seltalia.bcurd.ui.widgets.BgChooseView
import adapter.BgColorAdapter
import adapter.InchAdapter
import com.seltalia.bcurd.utils.DateUtils
import click.FastClickUtils
import com.seltalia.bcurd.utils.FileSaveUtils
import com.seltalia.bcurd.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_change_id_photo.*
import java.util.Date

class ChangeIDPhotoActivity : BaseActivity(), ChangeIDPhotoView, View.OnClickListener,
    BgColorAdapter.OnItemClickListener, InchAdapter.InchSelectListener {

    /**
     * Latest downloaded preview; it is always passed to photoWrpView together with the current
     * inch.
     */
    private var bitmap: Bitmap? = null
    private var idPhotoBean: IDPhotoBean? = null
    private var bgColorAdapter: BgColorAdapter? = null
    private var inchAdapter: InchAdapter? = null
    /**
     * Colour key sent to the presenter; the keys "blue", "red", "white" and "blue_gradual" are the
     * ones set by onItemClick and named in saveIdPhoto.
     */
    private var color: String? = "blue"
    /**
     * Size spec code, not a list index: onInchSelected maps indexes 0–3 to the codes 1, 2, 3 and
     * 5.
     */
    private var inch: Int = 1
    private var thirdPath: String? = null
    private var ossPath: String? = null

    private val changeIDPresenter by lazy {
        IdPhotoPresenter()
    }


    override fun shouldShowTitleBar() = false

    override fun getLayoutId() = R.layout.activity_change_id_photo

    private val bgColors: MutableList<String> = mutableListOf()
    private val inchNames: MutableList<String> = mutableListOf()

    private var waterMark: Boolean = false

    companion object {}

    override fun initArguments(bundle: Bundle?) {
        super.initArguments(bundle)
        bundle?.let {
            // "image_photo_inch" must be present and hold a numeric string, or this line throws.
            inch = it.getString("image_photo_inch")!!.toInt()
            color = it.getString("image_photo_color")
            ossPath = it.getString("image_oss_path")
            thirdPath = it.getString("image_third_path")
            // A missing "data_bean" makes this non-null cast throw, so callers must always supply
            // a bean.
            idPhotoBean = it.getSerializable("data_bean") as IDPhotoBean
        }
    }

    override fun initView() {
        changeIDPresenter.attachView(this)
        bindClickListeners()
        initRecyclers()


    }


    private fun requestIdPhotoProcess() {
        // Both ossPath and color must be non-empty for a request to go out; otherwise a selection
        // only changes local state. The inch travels as text, e.g. code 5 becomes "5".
        if (!TextUtils.isEmpty(ossPath) && !TextUtils.isEmpty(color)) {
            changeIDPresenter.generatePhoto(
                ossPath!!,
                inch.toString(),
                color!!
            )
        }
    }

    /**
     * 绑定点击监听器
     */
    private fun bindClickListeners() {
        iv_back.setOnClickListener(this)
        iv_next.setOnClickListener(this)
    }

    /**
     * 初始化 RecyclerView
     */
    private fun initRecyclers() {
        // 初始化背景颜色列表
        bgColors.add("#00BFF3")
        bgColors.add("#FF0000")
        bgColors.add("#FFFFFF")
        // The position of each entry must match the branches in onItemClick: this fourth entry
        // (position 3) maps to "blue_gradual".
        bgColors.add(BgChooseView.BLUE_GRADUAL)
        bgColorAdapter = BgColorAdapter(bgColors)
        bgColorRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        bgColorRv.adapter = bgColorAdapter
        bgColorAdapter?.setOnItemClickListener(this)

        // 初始化尺寸列表
        inchNames.add("一寸")
        inchNames.add("二寸")
        inchNames.add("大一寸")
        inchNames.add("小二寸")
        inchAdapter = InchAdapter(inchNames)
        inchRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        inchRv.adapter = inchAdapter
        inchAdapter?.setOnItemClickListener(this)
        // waterMark stays false in this class, so the preview is shown without a watermark.
        photoWrpView.turnOnWaterMark(waterMark)
        // The first preview comes from thirdPath and is drawn at the size code taken from the
        // arguments.
        Glide.with(context)
            .asBitmap()
            .load(thirdPath)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    bitmap = resource
                    photoWrpView.setBitmap(bitmap, inch)
                }
            })
    }

    /**
     * 保存证件照
     */
    private fun saveIdPhoto() {
        showLoading("加载中...")
        Glide.with(this)
            .asBitmap()
            .load(idPhotoBean!!.result)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // For example, inch 2 with colour "red" gives "二寸_红_", then the formatted
                    // current date and ".jpeg". A code not listed adds an empty part.
                    var photoName = when (inch) {
                        1 -> "一寸"
                        2 -> "二寸"
                        3 -> "大一寸"
                        5 -> "小二寸"
                        else -> ""
                    }
                    photoName += when (color) {
                        "blue_gradual" -> "_蓝渐变_"
                        "red" -> "_红_"
                        "blue" -> "_蓝_"
                        "white" -> "_白_"
                        else -> ""
                    }

                    photoName += DateUtils.formatDate(Date()) + ".jpeg"
                    // The returned local path is the input that BodySegmenter processes.
                    val filePath = FileSaveUtils.saveBitmap(this@ChangeIDPhotoActivity, resource,photoName)
                    uploadImage(filePath)
                }
            })
    }

    private fun uploadImage(path: String) {
        showLoading("加载中...")
        // If getInstance returns null, no processing or callback happens.
        BodySegmenter.getInstance()?.let {
            it.process(ScanConstant.id_photo.name, path)
            // The callback is stored on the shared segmenter instance, so onDestroy clears it
            // again.
            it.setCallback(object : BodySegmenter.ImageProcessorCallback {
                override fun onSuccess(imgPath: String) {
                    runOnUiThread {
                        hideLoading()
                        // The result is replaced with the processed local path before submitting,
                        // so the submitted bean carries that path.
                        idPhotoBean!!.result = imgPath
                        showToast("保存到相册成功！")
                        changeIDPresenter.submitPhoto(idPhotoBean!!)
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

    override fun onSubmitSuccess() {
        ToastUtils.showToast(this,"图片已保存到相册！")
        // 1.5秒后自动关闭Activity
        java.util.Timer().schedule(object : java.util.TimerTask() {
            override fun run() {
                runOnUiThread {
                    finish()
                }
            }
        }, 1500)
    }


    override fun onSubmitFailed() {
        showToast("网络出小差儿了~")
    }

    override fun onGenerateFailed() {
    }

    /**
     * Called with the presenter's result. bkColor and specID overwrite the local colour and size,
     * so a later save names the file after the returned photo; specID must be numeric.
     */
    override fun showPhoto(idPhoto: IDPhotoBean) {
        idPhotoBean = idPhoto
        color = idPhoto.bkColor
        inch = idPhoto.specID.toInt()
        Glide.with(context)
            .asBitmap()
            .load(idPhoto.result)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    bitmap = resource
                    photoWrpView.setBitmap(bitmap, inch)
                }
            })
    }

    /**
     * The position follows the order of bgColors. Any other position keeps the current colour, but
     * still sends a request and moves the selection.
     */
    override fun onItemClick(position: Int) {
        when (position) {
            0 -> {
                color = "blue"
            }
            1 -> {
                color = "red"
            }
            2 -> {
                color = "white"
            }
            3 -> {
                color = "blue_gradual"
            }
        }
        requestIdPhotoProcess()
        bgColorAdapter?.setSelectedIndex(position)
    }


    /**
     * 处理点击事件
     */
    override fun onClick(view: View?) {
        // Taps that FastClickUtils counts as too fast are ignored, which stops duplicate saves or
        // requests.
        if (FastClickUtils.isFastClick(view)) {
            return
        }
        when (view?.id) {
            // 退出 Activity
            R.id.iv_back -> finish()

            // 保存证件照
            R.id.iv_next -> {
                // With no bean yet there is no result to download, so the photo is generated
                // first.
                if (idPhotoBean == null) {
                    requestIdPhotoProcess()
                } else {
                    saveIdPhoto()
                }
            }
        }
    }

    /**
     * 当尺寸列表 item 变化时回调
     */
    override fun onInchSelected(index: Int) {
        // Example: index 3 (小二寸) becomes code 5. An index outside 0–3 keeps the current code.
        inch = when (index) {
            0 -> 1
            1 -> 2
            2 -> 3
            3 -> 5
            else -> inch
        }
        requestIdPhotoProcess()
        inchAdapter?.setSelectedIndex(index)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the callback stops the shared segmenter from calling into this destroyed
        // screen.
        BodySegmenter.getInstance()?.setCallback(null)
        changeIDPresenter.detachView()
    }
}
