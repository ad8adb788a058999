/*
 * Sends type and imgPath as the type and imgUrl fields to the base presenter's dealImage, routing
 * the result to SegmentView.
 */
package presenter

import app.presenter.unlock.BasePresenter
import contract.SegmentView

class MainPresenter : BasePresenter<SegmentView>() {

    fun dealImage(type: String, imgPath: String) {
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["type"] = type
        paramsMap["imgUrl"] = imgPath
        dealImage(paramsMap, { view.onSegmentSuccess(it) }, { view.onSegmentFail() })
    }
}
