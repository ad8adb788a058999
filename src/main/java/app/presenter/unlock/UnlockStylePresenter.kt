/*
 * Requests one page of hot styles by page and size and hands an accepted page to UnlockStyleView.
 * On a non-200 status or an error it shows the message and calls decrementPage, so the view's page
 * counter is stepped back.
 */
package app.presenter.unlock

import callback.ApiCallback
import com.seltalia.bcurd.mvp.model.BaseResponse
import com.seltalia.bcurd.mvp.model.HotStyleListBean
import contract.UnlockStyleView
import manager.RetrofitClient

class UnlockStylePresenter : BasePresenter<UnlockStyleView>() {

    /** Loads one page of hot styles; a refused page steps the screen's page counter back. */
    fun loadPage(page: Int, size: Int) {
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["page"] = page
        paramsMap["size"] = size
        RetrofitClient.create(model).call(api.loadHotStyles(paramsMap), object : ApiCallback<BaseResponse<HotStyleListBean>>() {
            override fun onNext(baseResponse: BaseResponse<HotStyleListBean>) {
                if (isDetached) {
                    return
                }
                if (baseResponse.status == 200) {
                    view.onHotStylesLoaded(baseResponse.data)
                } else {
                    view.showMessage(baseResponse.message)
                    view.decrementPage()
                }
            }

            // Network and parsing failures arrive here already converted by ApiCallback, and they
            // are handled the same way as a refused page.
            override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                if (isDetached) {
                    return
                }
                view.showMessage(e.message)
                view.decrementPage()
            }
        })
    }
}
