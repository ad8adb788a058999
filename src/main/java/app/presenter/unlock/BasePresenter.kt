package app.presenter.unlock

import callback.ApiCallback
import com.seltalia.bcurd.mvp.model.BaseResponse
import com.seltalia.bcurd.mvp.model.DealImageBean
import manager.ApiProvider
import manager.ApiService
import manager.RetrofitClient

/**
 * Holds the attached view and the API; callbacks check isDetached before they touch the view.
 */
open class BasePresenter<V : BaseView> {
    private var attached: V? = null
    val model = ApiProvider()
    val api: ApiService get() = model.getService()
    val view: V get() = attached!!
    val isDetached: Boolean get() = attached == null

    fun attachView(v: V) {
        attached = v
    }

    fun detachView() {
        attached = null
    }

    /**
     * Asks the server to process an uploaded image (type, imgUrl and, for the age types, age); a
     * refusal or an error shows its message before onFail.
     */
    protected fun dealImage(paramsMap: HashMap<String, Any>, onResult: (DealImageBean) -> Unit, onFail: () -> Unit) {
        RetrofitClient.create(model).call(api.dealImage(paramsMap), object : ApiCallback<BaseResponse<DealImageBean>>() {
            override fun onNext(baseResponse: BaseResponse<DealImageBean>) {
                if (isDetached) {
                    return
                }
                if (baseResponse.status == 200) {
                    onResult(baseResponse.data)
                } else {
                    view.showMessage(baseResponse.message)
                    onFail()
                }
            }

            override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                if (isDetached) {
                    return
                }
                view.showMessage(e.message)
                onFail()
            }
        })
    }
}
