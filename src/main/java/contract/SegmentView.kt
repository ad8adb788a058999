/*
 * Screen contract for segmentation: gets the DealImageBean result or a failure.
 */
package contract

import app.presenter.unlock.BaseView
import com.seltalia.bcurd.mvp.model.DealImageBean

interface SegmentView : BaseView {
    fun onSegmentSuccess(data: DealImageBean)
    fun onSegmentFail()
}
