/*
 * Gets PreStylePresenter's processed image data, or a bare failure.
 */
package view

import app.presenter.unlock.BaseView
import com.seltalia.bcurd.mvp.model.DealImageBean

interface BodySegView : BaseView {
    fun onResult(data: DealImageBean)
    fun onError()
}
