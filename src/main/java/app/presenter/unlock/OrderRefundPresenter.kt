/*
 * Sends an order refund request built from six form strings and tells the view when it succeeds.
 */
package app.presenter.unlock

import callback.ApiCallback
import com.seltalia.bcurd.mvp.model.BaseResponse
import manager.RetrofitClient
import views.OrderRefundView

class OrderRefundPresenter : BasePresenter<OrderRefundView>() {

    fun submitRefund(
        orderNo: String, orderMobile: String, orderCash: String, orderCause: String,
        orderSuggest: String, orderNickname: String
    ) {
        // The argument names differ from the keys sent: orderCause goes as reason, orderNo as
        // orderid, orderNickname as name, orderCash as refundMoney and orderSuggest as remarks.
        // The amount is sent as the string given.
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["reason"] = orderCause
        paramsMap["orderid"] = orderNo
        paramsMap["mobile"] = orderMobile
        paramsMap["name"] = orderNickname
        paramsMap["refundMoney"] = orderCash
        paramsMap["remarks"] = orderSuggest
        RetrofitClient.create(model).call(
            api.refund(paramsMap),
            object : ApiCallback<BaseResponse<Any>>() {
                override fun onNext(baseResponse: BaseResponse<Any>) {
                    if (isDetached) {
                        return
                    }
                    // onRefundSuccess is called only on 200; any other status shows the message
                    // but gives the view no failure callback.
                    if (baseResponse.status == 200) {
                        view.onRefundSuccess()
                    } else {
                        view.showMessage(baseResponse.message)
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
                }
            })
    }

}
