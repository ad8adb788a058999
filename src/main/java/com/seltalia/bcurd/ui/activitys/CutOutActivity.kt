/*
 * Shows a cut-out image from a path passed in the bundle, with a back icon that closes the screen.
 * The right-hand icon opens SaveStyleActivity for that same image.
 */
package com.seltalia.bcurd.ui.activitys

import android.os.Bundle
import android.view.View
import image.ImageLoader
import com.seltalia.bcurd.R
import com.seltalia.bcurd.ui.activitys.base.BaseActivity
import kotlinx.android.synthetic.main.activity_cut_out.*

class CutOutActivity : BaseActivity() {

    private var imageUrl: String? = null

    override fun shouldShowTitleBar() = true

    override fun getLayoutId() = R.layout.activity_cut_out

    override fun initArguments(bundle: Bundle?) {
        super.initArguments(bundle)
        bundle?.let {
            // A missing key gives an empty string rather than null.
            imageUrl = it.getString("image_path", "")
        }
    }

    override fun initView() {
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener {
            onBackClicked(it)
        }
        tv_title.text = "抠图"
        iv_right_icon.visibility = View.VISIBLE
        iv_right_icon.setImageResource(R.mipmap.ic_style_right)
        iv_right_icon.setOnClickListener {
            onStyleClicked(it)
        }
        ImageLoader.load(this, imageUrl, iv)
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onStyleClicked(view: View) {
        openSaveStyle()
    }

    private fun openSaveStyle() {
        val bundle = Bundle()
        // SaveStyleActivity receives the image under "IMG_URL" and the style "bodySeg", so it
        // knows the image came from body segmentation.
        bundle.putString("IMG_URL", imageUrl)
        bundle.putString("STYLE_TYPE", "bodySeg")
        openActivityWithBundle(SaveStyleActivity::class.java, bundle)
    }
}
