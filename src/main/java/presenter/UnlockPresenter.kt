/*
 * Both methods send type and imgUrl through the base presenter's dealImage. On failure the view is
 * only told to hide loading, with no message.
 */
package presenter

import app.presenter.unlock.BasePresenter
import com.seltalia.bcurd.mvp.model.DealImageBean
import view.UnlockView

class UnlockPresenter : BasePresenter<UnlockView>() {

    fun dealImage(type: String, imgPath: String) {
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["type"] = type
        paramsMap["imgUrl"] = imgPath
        dealImage(paramsMap, { view.onImageProcessed(it) }, { view.hideLoading() })
    }

    /**
     * Adds an age field and hands the result to the caller's lambda instead of the view.
     */
    fun dealAgeImage(type: String, age: Int, imgPath: String, onResult: (DealImageBean) -> Unit) {
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["type"] = type
        paramsMap["age"] = age
        paramsMap["imgUrl"] = imgPath
        dealImage(paramsMap, onResult, { view.hideLoading() })
    }
}
