package presenter

import app.presenter.unlock.BasePresenter
import view.UnlockView

class UnlockPresenter : BasePresenter<UnlockView>() {

    fun dealImage(type: String, imgPath: String) {
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["type"] = type
        paramsMap["imgUrl"] = imgPath
        dealImage(paramsMap, { view.onImageProcessed(it) }, { view.hideLoading() })
    }

    fun dealAgeImage(type: String, age: Int, imgPath: String) {
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["type"] = type
        paramsMap["age"] = age
        paramsMap["imgUrl"] = imgPath
        dealImage(paramsMap, { view.onImageProcessed(it) }, { view.hideLoading() })
    }
}
