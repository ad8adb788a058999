/*
 * Shows a preview screen for one photo-effect mode, chosen by the STYLE_TYPE extra, and sends the
 * photo through compression, segmentation and presenter processing before handing the output URL
 * to SaveStyleActivity. initArguments fills the mode and paths, initView builds the layout for
 * that mode, and a tap on the right icon or on a grid cell calls submit. submit either saves a
 * snapshot of hot_container (bodySeg) or uses photoPath, then compressAndUpload compresses it and
 * processImage runs BodySegmenter on it. The age modes keep results in cacheData, keyed by grid
 * index, so each age cell is processed at most once per result.
 */
package com.seltalia.bcurd.ui.activitys

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.GridView

import androidx.viewpager.widget.ViewPager

import adapter.GridPageAdapter
import adapter.GridPagerAdapter

import presenter.UnlockPresenter

import com.seltalia.bcurd.R
import com.seltalia.bcurd.mvp.model.DealImageBean
import com.seltalia.bcurd.mvp.model.GridBean
import com.seltalia.bcurd.ui.activitys.base.BaseActivity
import com.seltalia.bcurd.utils.FileUtils

import kotlinx.android.synthetic.main.activity_prestyle.*

import manager.BodySegmenter

import view.UnlockView

import image.ImageLoader

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

import java.io.File
import java.util.Locale

/**
 * Acts as the UnlockView for its own UnlockPresenter, which reports results through
 * onImageProcessed.
 */
class PreStyleActivity : BaseActivity(), UnlockView {
    /**
     * Index of the ViewPager page now shown; the grid click handler uses it to turn a page-local
     * position into an index into gridData.
     */
    private var currentPage: Int = 0
    private var hotStyleImage: String? = null
    private var photoPath: String? = null
    /**
     * Index into gridData of the cell last tapped; submit and compressAndUpload read it.
     */
    private var selectedPosition: Int = 0
    /**
     * Index of the cell whose age result is being delivered; it is set just before
     * onImageProcessed, so the result is cached under the cell that requested it even if another
     * cell was tapped meanwhile.
     */
    private var resultPosition: Int = 0

    private val unlockPresenter: UnlockPresenter by lazy { UnlockPresenter() }
    /**
     * Replaced in initArguments; a bundle with no STYLE_TYPE sets it to an empty string, which no
     * branch in initView or submit matches.
     */
    private var styleType = "bodySeg"

    private val gridData: ArrayList<GridBean> by lazy { ArrayList<GridBean>() }

    /**
     * Maps a gridData index to a result URL or path; an empty string means the cell has not been
     * processed yet.
     */
    private val cacheData: HashMap<Int, String> by lazy { HashMap<Int, String>() }

    /**
     * Builds one GridView page per group of four entries in gridData and puts the pages in
     * vp_grid; it must run after gridData is filled.
     */
    private fun setupGridPages() {
        vp_grid.visibility = View.VISIBLE
        val inflater = LayoutInflater.from(this)
        val gridsPerPage = 4
        // Rounds up so a partial group still gets a page: 4 entries give ceil(4 / 4) = 1 page and
        // 5 entries give ceil(5 / 4) = 2 pages.
        val pageCount = Math.ceil(gridData.size * 1.0 / gridsPerPage).toInt()

        val pages = ArrayList<View>()
        for (i in 0 until pageCount) {
            val pageView = inflater.inflate(R.layout.item_pre_style_gv, vp_grid, false) as GridView
            pageView.numColumns = gridsPerPage
            pageView.adapter = GridPageAdapter(this, gridData, i, gridsPerPage)
                pages.add(pageView)
                // A tap turns the page-local position into a gridData index: position 1 while
                // currentPage is 1 gives 1 + 1 * 4 = 5. An index with no cached result starts
                // processing, and a cached one is shown straight away.
                pageView.setOnItemClickListener(AdapterView.OnItemClickListener{ _, _, position, _ ->
                    selectedPosition = position + currentPage * gridsPerPage
                    val currentAdapter = pageView.adapter as GridPageAdapter
                    currentAdapter.setSelectedIndex(selectedPosition)
                    if (cacheData.get(selectedPosition).isNullOrEmpty()) {
                        submit()
                    } else {
                        ImageLoader.load(this@PreStyleActivity,
                                cacheData.get(selectedPosition), iv_pre_view)
                    }

                })
            }
        vp_grid.adapter = GridPagerAdapter(pages)
        vp_grid.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Kept so the click handler can compute the global index for the visible page.
                currentPage = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    /**
     * Chooses the image to process for the current mode. bodySeg saves a snapshot of the composed
     * view, the age modes open the save screen if the selected cell already has a result, and
     * every other case uses photoPath.
     */
    private fun submit() {
        var dealPath: String = ""
        if (styleType == "bodySeg") {
            showLoading("加载中...")
            // Invalidating and then rebuilding the drawing cache makes the snapshot reflect what
            // hot_container shows now, with the segmented person over the iv_bg background.
            hot_container.invalidate()

            hot_container.setDrawingCacheEnabled(true)
            hot_container.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
            hot_container.buildDrawingCache()
            val rootBitmap: Bitmap = hot_container.getDrawingCache()
            val fileName = "${System.currentTimeMillis()}.jpeg"
            //file save
            val fileDir = FileUtils.getImageDir(this)
            val dirPath = fileDir.path
            FileUtils.saveBitmap(dirPath, fileName, rootBitmap)
            // The path is built the same way saveBitmap receives its directory and name, so it
            // points at the file just written.
            dealPath = fileDir.path + File.separator + fileName
        } else {
            // Reached from the right icon: once the selected age cell has a result, that URL goes
            // to SaveStyleActivity and nothing is uploaded again.
            if ((styleType == "changeToOld" || styleType == "changeToYoung")
                && !cacheData.get(selectedPosition).isNullOrEmpty()) {
                val bundle = Bundle()
                bundle.putString("IMG_URL", cacheData.get(selectedPosition))
                bundle.putString("STYLE_TYPE", styleType)
                openActivityWithBundle(SaveStyleActivity::class.java, bundle)
                return
            }
            // Throws if photoPath is null; initArguments sets it to an empty string, not null,
            // when the extra is absent.
            dealPath = photoPath!!
        }
        compressAndUpload(dealPath, styleType)
    }

    /**
     * Each value falls back to an empty string when its key is missing; a null bundle leaves the
     * defaults unchanged.
     */
    override fun initArguments(bundle: Bundle?) {
        super.initArguments(bundle)
        bundle?.run {
            styleType = this.getString("STYLE_TYPE", "")
            hotStyleImage = this.getString("HOT_STYLE_IMG", "")
            photoPath = this.getString("PHOTO_PATH", "")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_prestyle
    }

    override fun initView() {
        unlockPresenter.attachView(this)
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener { finish() }
        iv_right_icon.visibility = View.VISIBLE
        iv_right_icon.setImageResource(R.mipmap.ic_style_right)
        iv_right_icon.setOnClickListener { submit() }
        // Each mode shows either hot_container (bodySeg) or sample_container (all other modes) and
        // sets the title and preview.
        when (styleType) {
            "bodySeg" -> {
                hot_container.visibility = View.VISIBLE
                sample_container.visibility = View.GONE
                // bodySeg starts segmentation of the photo at once; the result comes back through
                // onImageProcessed into iv_pre, over the hot style background in iv_bg.
                photoPath?.run { unlockPresenter.dealImage("bodySeg", this) }
                hotStyleImage?.run { ImageLoader.load(this@PreStyleActivity, this, iv_bg) }

            }
            "changeToOld" -> {
                hot_container.visibility = View.GONE
                sample_container.visibility = View.VISIBLE
                tv_title.setText("变老")
                // Cell 0 is the unchanged photo and is marked selected; the other three cells
                // carry the age values that processImage sends to dealAgeImage as the cell title.
                gridData.add(GridBean(photoPath, 0, true))
                gridData.add(GridBean(R.mipmap.ic_age_60, 60, false))
                gridData.add(GridBean(R.mipmap.ic_age_70, 70, false))
                gridData.add(GridBean(R.mipmap.ic_age_80, 80, false))
                setupGridPages()
                // Empty entries mark cells 1 to 3 as unprocessed, and cell 0 caches the original
                // path, so tapping it reloads the photo without a request.
                cacheData.put(2, "")
                cacheData.put(1, "")
                cacheData.put(3, "")
                photoPath?.run {
                    cacheData.put(0, this)
                    ImageLoader.load(this@PreStyleActivity, this, iv_pre_view)
                }
            }
            "changeToYoung" -> {
                hot_container.visibility = View.GONE
                sample_container.visibility = View.VISIBLE
                tv_title.setText("变年轻")
                gridData.add(GridBean(photoPath, 0, true))
                gridData.add(GridBean(R.mipmap.ic_age_10, 10, false))
                gridData.add(GridBean(R.mipmap.ic_age_20, 20, false))
                gridData.add(GridBean(R.mipmap.ic_age_30, 30, false))
                setupGridPages()
                cacheData.put(2, "")
                cacheData.put(1, "")
                cacheData.put(3, "")
                photoPath?.run {
                    cacheData.put(0, this)
                    ImageLoader.load(this@PreStyleActivity, this, iv_pre_view)
                }
            }
            "image_color" -> {
                hot_container.visibility = View.GONE
                sample_container.visibility = View.VISIBLE
                tv_title.setText("黑白照片上色")
                photoPath?.run { ImageLoader.load(this@PreStyleActivity, this, iv_pre_view) }
            }
            "image_clarity" -> {
                hot_container.visibility = View.GONE
                sample_container.visibility = View.VISIBLE
                tv_title.setText("老照片修复")
                photoPath?.run { ImageLoader.load(this@PreStyleActivity, this, iv_pre_view) }
            }
        }


    }

    override fun isStatusBarVisible(): Boolean {
        return false
    }

    /**
     * bodySeg shows the output in iv_pre, the age modes show it in iv_pre_view, and the colour and
     * clarity modes open the save screen with it.
     */
    override fun onImageProcessed(data: DealImageBean) {
        if (styleType == "bodySeg") {
            ImageLoader.load(this, data.outUrl, iv_pre)
        } else if (styleType == "changeToYoung" || styleType == "changeToOld") {
            ImageLoader.load(this, data.outUrl, iv_pre_view)
            // Caching the result under the cell that asked for it lets a later tap on that cell
            // load it directly.
            cacheData.put(resultPosition, data.outUrl)
        } else {
            val bundle = Bundle()
            bundle.putString("IMG_URL", data.outUrl)
            bundle.putString("STYLE_TYPE", styleType)
            openActivityWithBundle(SaveStyleActivity::class.java, bundle)
        }

    }

    override fun hideLoading() {
    }

    override fun onDestroy() {
        super.onDestroy()
        unlockPresenter.detachView()
    }

    /**
     * Compresses the image with Luban into the app image directory; only a successful, non-null
     * output goes on to processImage, and an error just dismisses the loading.
     */
    private fun compressAndUpload(imgPath: String, style: String) {
        val outPutFileDir = FileUtils.getImageDir(this)
        val position = selectedPosition // the cell this request is for, whatever is tapped meanwhile
        // The filter passes only non-empty paths that do not end in .gif.
        Luban.with(this).load(imgPath).ignoreBy(100)
            .setTargetDir(outPutFileDir.path)
            .filter({ path -> isNotGif(path) })
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onError(e: Throwable?) {
                    dismissLoading()
                }

                override fun onSuccess(file: File?) {
                    if (file != null) {
                        processImage(file.path, style, position)
                    }
                }

            }).launch()
    }

    /**
     * Runs BodySegmenter on the compressed file and routes its output by mode; if getInstance
     * returns null, nothing is processed and no callback runs.
     */
    private fun processImage(path: String, style: String, position: Int) {

        val segmenter = BodySegmenter.getInstance()
        if (segmenter != null) {
            segmenter.process(style, path)
            segmenter.setCallback(object : BodySegmenter.ImageProcessorCallback {
                override fun onSuccess(imgPath: String) {
                    runOnUiThread {
                        // Both callbacks switch to the UI thread before touching views. The switch
                        // reads the styleType field, not the style argument, which always carries
                        // the same value here.
                        when (styleType) {

                            "changeToYoung", "changeToOld" -> {
                                // Age modes send the segmenter's output on for age processing, and
                                // the result returns through onImageProcessed for that cell.
                                unlockPresenter.dealAgeImage(
                                    styleType, gridData.get(position).title,
                                    imgPath
                                ) {
                                    // Must be set before onImageProcessed, which caches the URL
                                    // under resultPosition.
                                    resultPosition = position
                                    onImageProcessed(it)
                                }
                            }
                            "bodySeg" -> {
                                // bodySeg ends here: the segmenter output goes straight to the
                                // save screen without a second presenter call.
                                dismissLoading()
                                val bundle = Bundle()
                                bundle.putString("IMG_URL", imgPath)
                                bundle.putString("STYLE_TYPE", styleType)
                                openActivityWithBundle(SaveStyleActivity::class.java, bundle)
                            }
                            "image_color", "image_clarity" -> {
                                // The colour and clarity modes pass the segmenter output to the
                                // presenter, which returns through onImageProcessed and opens the
                                // save screen.
                                unlockPresenter.dealImage(styleType, imgPath)
                            }
                        }
                    }
                }

                override fun onError(errorInfo: String) {
                    // A failure ends the loading and shows the error text as a toast.
                    runOnUiThread {
                        dismissLoading()
                        showToast(errorInfo)
                    }
                }
            })
        }
    }

    companion object {
        // Only non-empty paths that are not GIFs get compressed
        private fun isNotGif(path: String): Boolean {
            if (TextUtils.isEmpty(path)) return false
            return !path.lowercase(Locale.ROOT).endsWith(".gif")
        }
    }
}
