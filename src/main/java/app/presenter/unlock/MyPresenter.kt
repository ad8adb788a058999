/*
 * Gives a UserView the saved user at once, then refreshes it or logs in by device id over the
 * network. Both requests share UserCallback, which saves a successful user before showing it.
 */
package app.presenter.unlock

import callback.ApiCallback
import com.seltalia.bcurd.mvp.model.BaseResponse
import com.seltalia.bcurd.mvp.model.UserBean
import com.seltalia.bcurd.utils.DeviceUuidFactory
import manager.RetrofitClient
import manager.UserManager
import view.UserView

class MyPresenter : BasePresenter<UserView>() {

    /** Shows the saved user, or an empty one when nobody has logged in yet. */
    fun loadUser() {
        view.showUserInfo(UserManager.getInstance().getUser() ?: UserBean())
    }

    fun refreshUserInfo() {
        RetrofitClient.create(model).call(api.getUserInfo(), UserCallback())
    }

    fun requestLogin() {
        val paramsMap = hashMapOf<String, Any>()
        // The only login parameter is the device UUID as a string, and no account input is sent.
        paramsMap["device"] = DeviceUuidFactory().deviceUuid.toString()
        RetrofitClient.create(model).call(api.login(paramsMap), UserCallback())
    }

    private inner class UserCallback : ApiCallback<BaseResponse<UserBean>>() {
        override fun onNext(baseResponse: BaseResponse<UserBean>) {
            // The screen may be gone before the reply arrives, and view throws on a detached
            // presenter, so this returns first.
            if (isDetached) {
                return
            }
            if (baseResponse.status == 200) {
                UserManager.getInstance().saveUser(baseResponse.data)
                view.showUserInfo(baseResponse.data)
            } else {
                view.showMessage(baseResponse.message)
            }
        }

        override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
            if (isDetached) {
                return
            }
            view.showMessage(e.message)
        }
    }
}
