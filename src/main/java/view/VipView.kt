/*
 * VipPresenter calls these in order: the plan list, the payment parameters for a channel, then the
 * outcome.
 */
package view

import app.presenter.unlock.BaseView
import com.seltalia.bcurd.mvp.model.VipBean
import com.seltalia.bcurd.mvp.model.WxPayParamBean

interface VipView : BaseView {
    fun onVipListLoaded(data: VipBean)
    fun showPayResult(payChannel: String, paramsBean: WxPayParamBean)
    fun onPayFinished(isSuccess: Boolean)
}
