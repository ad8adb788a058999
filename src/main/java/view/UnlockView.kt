/*
 * Gets UnlockPresenter's processed image, while failures only hide loading.
 */
package view

import app.presenter.unlock.BaseView
import com.seltalia.bcurd.mvp.model.DealImageBean

interface UnlockView : BaseView {
    fun onImageProcessed(data: DealImageBean)
}
