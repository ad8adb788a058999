/*
 * Follows a payment in order. loadVipList lists the plans, pay orders a plan through a channel and
 * passes the server's payment parameters to the view, and handlePayResult reports what the payment
 * SDK answered. Every callback drops its result once the presenter is detached. Server statuses
 * other than 200 show the server's message, except in handlePayResult, which reports failure
 * instead.
 */
package presenter

import app.presenter.unlock.BasePresenter
import callback.ApiCallback
import com.seltalia.bcurd.mvp.model.BaseResponse
import com.seltalia.bcurd.mvp.model.VipBean
import com.seltalia.bcurd.mvp.model.WxPayParamBean
import manager.RetrofitClient
import view.VipView

/** VIP plans, the order for a plan and channel, and the payment's result. */
class VipPresenter : BasePresenter<VipView>() {

    fun loadVipList() {
        RetrofitClient.create(model).call(api.getVipList(), object : ApiCallback<BaseResponse<VipBean>>() {
            override fun onNext(baseResponse: BaseResponse<VipBean>) {
                if (isDetached) {
                    return
                }
                if (baseResponse.status == 200) view.onVipListLoaded(baseResponse.data) else view.showMessage(baseResponse.message)
            }

            override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                if (isDetached) {
                    return
                }
                view.showMessage(e.message)
            }
        })
    }

    fun pay(channel: String, pid: String) {
        val paramsMap = hashMapOf<String, Any>()
        // The plan id and payment channel go as form fields.
        paramsMap["pid"] = pid
        paramsMap["channel"] = channel
        RetrofitClient.create(model).call(api.payOrder(paramsMap), object : ApiCallback<BaseResponse<WxPayParamBean>>() {
            override fun onNext(baseResponse: BaseResponse<WxPayParamBean>) {
                if (isDetached) {
                    return
                }
                // The channel given to pay comes back unchanged beside the server's parameters, so
                // the view knows which channel they belong to.
                if (baseResponse.status == 200) view.showPayResult(channel, baseResponse.data) else view.showMessage(baseResponse.message)
            }

            override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                if (isDetached) {
                    return
                }
                view.showMessage(e.message)
            }
        })
    }

    /** Reports the payment SDK's answer; the order counts as paid only when the server says so. */
    fun handlePayResult(tid: String, isPay: Boolean) {
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["tid"] = tid
        // isPay is passed on as the SDK reported it, and the server decides the outcome.
        paramsMap["isPay"] = isPay
        RetrofitClient.create(model).call(api.payResult(paramsMap), object : ApiCallback<BaseResponse<Map<String, Any>>>() {
            override fun onNext(baseResponse: BaseResponse<Map<String, Any>>) {
                if (isDetached) {
                    return
                }
                // A payment counts as paid only for status 200 together with a paid entry equal to
                // Boolean true. A missing entry, or the string true, gives false.
                view.onPayFinished(baseResponse.status == 200 && baseResponse.data["paid"] == true)
            }

            override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                if (isDetached) {
                    return
                }
                // A network error shows a message and also finishes with false, so the view is not
                // left waiting.
                view.showMessage(e.message)
                view.onPayFinished(false)
            }
        })
    }
}
