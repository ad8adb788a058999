/*
 * Shows a checked photo and the error messages for it, both taken from the launch bundle. Each
 * part is shown only if its key was supplied, and the back button closes the screen.
 */
package com.seltalia.bcurd.ui.activitys

import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.seltalia.bcurd.R
import com.seltalia.bcurd.ui.activitys.base.BaseActivity
import kotlinx.android.synthetic.main.activity_check_id_photo.*

class CheckIDPhotoActivity : BaseActivity() {

    private var errorList: ArrayList<String>? = null
    private var imagePath: String? = null

    override fun shouldShowTitleBar() = false

    override fun getLayoutId() = R.layout.activity_check_id_photo


    companion object {

    }

    override fun initArguments(bundle: Bundle?) {
        super.initArguments(bundle)
        errorList = bundle?.getStringArrayList("error_list")
        imagePath = bundle?.getString("image_path")
    }

    override fun initView() {
        btn_back.setOnClickListener {
            onBackClicked(it)
        }
        //显示返回图片
        if (imagePath != null) {
            Glide.with(this)
                .load(imagePath)
                .into(img_check)
        }
        //显示错误信息
        if (errorList != null) {
            // Each message is followed by "\r\n". For example, ["a","b"] becomes "a\r\nb\r\n", so
            // every error gets its own line.
            var error = ""
            errorList?.forEach { message ->
                error += (message + "\r\n")
            }
            tv_result_info.text = error
        }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

}
