/*
 * Runs both requests through RetrofitClient, with results arriving on the main thread. Every
 * callback returns early once the presenter is detached, so no view method runs after the screen
 * has gone. sendCode only reports a message. login shows loading, saves the user on status 200 and
 * reports success, and otherwise hides loading and shows the server's message or the error's
 * message.
 */
package presenter

import app.presenter.unlock.BasePresenter
import callback.ApiCallback
import com.seltalia.bcurd.mvp.model.BaseResponse
import com.seltalia.bcurd.mvp.model.UserBean
import contract.LoginView
import manager.RetrofitClient
import manager.UserManager

/** Mobile login: an SMS code for the number, then the login with that code. */
class LoginPresenter : BasePresenter<LoginView>() {

    fun sendCode(phone: String) {
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["mobile"] = phone
        RetrofitClient.create(model).call(api.sendCode(paramsMap), object : ApiCallback<BaseResponse<Any>>() {
            override fun onNext(baseResponse: BaseResponse<Any>) {
                if (isDetached) {
                    return
                }
                // A status of 200 gets the fixed confirmation text, and any other status shows the
                // server's own message.
                view.showMessage(if (baseResponse.status == 200) "验证码已发送" else baseResponse.message)
            }

            override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                if (isDetached) {
                    return
                }
                view.showMessage(e.message)
            }
        })
    }

    fun login(phone: String, code: String) {
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["mobile"] = phone
        paramsMap["code"] = code
        view.showLoading("登录中...")
        RetrofitClient.create(model).call(api.mobileLogin(paramsMap), object : ApiCallback<BaseResponse<UserBean>>() {
            override fun onNext(baseResponse: BaseResponse<UserBean>) {
                if (isDetached) {
                    return
                }
                if (baseResponse.status == 200) {
                    // The user is saved before success is reported, so the token is already in
                    // place for the interceptor on any request the view makes next.
                    UserManager.getInstance().saveUser(baseResponse.data)
                    // Loading is not hidden on this path, only on the two failure paths.
                    view.onLoginSuccess()
                } else {
                    view.hideLoading()
                    view.showMessage(baseResponse.message)
                }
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
