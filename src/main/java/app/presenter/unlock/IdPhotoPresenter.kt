/*
 * Handles the ID-photo screen's two requests: generating a photo from url, type and color, and
 * submitting a finished IDPhotoBean. Both go through RetrofitClient.create(model).call and report
 * back through the view's success and failure callbacks. Every handler returns early when
 * isDetached is true.
 */
package app.presenter.unlock

import callback.ApiCallback
import com.google.gson.Gson
import com.seltalia.bcurd.mvp.model.BaseResponse
import com.seltalia.bcurd.mvp.model.IDPhotoBean
import manager.RetrofitClient
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import views.ChangeIDPhotoView

class IdPhotoPresenter : BasePresenter<ChangeIDPhotoView>() {

    /**
     * Serializes the whole bean with Gson and posts it as a JSON body with media type
     * application/json; charset=utf-8, not as a parameter map. Any non-200 status or error ends in
     * onSubmitFailed after the message is shown. Loading is hidden on complete or error, but this
     * method does not show it.
     */
    fun submitPhoto(idPhotoBean: IDPhotoBean) {
        val bodyJson = Gson().toJson(idPhotoBean)
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val body = bodyJson.toRequestBody(mediaType)
        RetrofitClient.create(model).call(
            api.submitPhoto(body),
            object : ApiCallback<BaseResponse<IDPhotoBean>>() {
                override fun onNext(baseResponse: BaseResponse<IDPhotoBean>) {
                    if (isDetached) {
                        return
                    }
                    if (baseResponse.status == 200) {
                        view.onSubmitSuccess()
                    } else {
                        view.showMessage(baseResponse.message)
                        view.onSubmitFailed()
                    }
                }

                override fun onComplete() {
                    if (isDetached) {
                        return
                    }
                    view.hideLoading()
                }

                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isDetached) {
                        return
                    }
                    view.hideLoading()
                    view.showMessage(e.message)
                    view.onSubmitFailed()
                }
            })
    }

    /**
     * Unlike HomePresenter.generatePhoto, there is no status 600 case. Every non-200 status shows
     * the message and calls onGenerateFailed, so the view gets a failure callback from both onNext
     * and onError.
     */
    fun generatePhoto(url: String, type: String, color: String) {
        view.showLoading("加载中...")
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["imgUrl"] = url
        paramsMap["specID"] = type
        paramsMap["bkColor"] = color
        RetrofitClient.create(model).call(
            api.generatePhoto(paramsMap),
            object : ApiCallback<BaseResponse<IDPhotoBean>>() {
                override fun onNext(baseResponse: BaseResponse<IDPhotoBean>) {
                    if (isDetached) {
                        return
                    }
                    if (baseResponse.status == 200) {
                        view.showPhoto(baseResponse.data)
                    } else {
                        view.showMessage(baseResponse.message)
                        view.onGenerateFailed()
                    }
                }

                override fun onComplete() {
                    if (isDetached) {
                        return
                    }
                    view.hideLoading()
                }

                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isDetached) {
                        return
                    }
                    view.hideLoading()
                    view.showMessage(e.message)
                    view.onGenerateFailed()
                }
            })
    }
}
