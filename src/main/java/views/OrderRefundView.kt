package views

import app.presenter.unlock.BaseView

/** The refund form, as OrderRefundPresenter drives it. */
interface OrderRefundView : BaseView {
    fun onRefundSuccess()
}
