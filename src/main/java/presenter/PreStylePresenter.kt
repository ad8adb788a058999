/*
 * Sends type and imgPath as the type and imgUrl fields through the base dealImage, reporting to
 * BodySegView.
 */
package presenter

import app.presenter.unlock.BasePresenter
import view.BodySegView

class PreStylePresenter : BasePresenter<BodySegView>() {

    fun savePreStyle(type: String, imgPath: String) {
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["type"] = type
        paramsMap["imgUrl"] = imgPath
        dealImage(paramsMap, { view.onResult(it) }, { view.onError() })
    }
}
