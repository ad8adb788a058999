/*
 * Signs in with the device UUID and, once a user comes back, reports the device's identifiers.
 * login is the entry point; reportDeviceInfo runs only after a 200 reply with a user has been
 * saved through UserManager. Both requests go through RetrofitClient.create(model).call, and each
 * handler returns early when isDetached is true.
 */
package app.presenter.unlock

import callback.ApiCallback
import com.seltalia.bcurd.mvp.model.BaseResponse
import com.seltalia.bcurd.mvp.model.UserBean
import com.seltalia.bcurd.utils.DeviceUuidFactory
import common.AgreementManager
import manager.RetrofitClient
import manager.UserManager
import views.GuideView

class LoginPresenter : BasePresenter<GuideView>() {

    /**
     * Builds the same map as HomePresenter.registerDevice but ignores the reply: every handler
     * returns without touching the view, so a failed report is neither shown nor retried.
     */
    fun reportDeviceInfo() {
        val paramsMap = hashMapOf<String, Any>()
        val agreementManager = AgreementManager.getInstance()
        val macAddress = agreementManager.getMacAddress()
        paramsMap["mac"] = macAddress.replace(":", "")
        paramsMap["mac1"] = macAddress
        paramsMap["androidid"] = agreementManager.getAndroidId(null)
        paramsMap["imei"] = agreementManager.getImei()
        paramsMap["os"] = if (agreementManager.isHarmonyOs()) "android-HarmonyOS" else "android"
        paramsMap["model"] = agreementManager.getModel()
        paramsMap["uuid"] = DeviceUuidFactory().deviceUuid
        paramsMap["osversion"] = agreementManager.getOsVersion()
        paramsMap["appversion"] = agreementManager.getAppVersion()
        RetrofitClient.create(model).call(
            api.reportDeviceInfo(paramsMap), object : ApiCallback<BaseResponse<Any>>() {
                override fun onNext(baseResponse: BaseResponse<Any>) {
                    if (isDetached) {
                        return
                    }
                }

                override fun onComplete() {
                    if (isDetached) {
                        return
                    }
                }

                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isDetached) {
                        return
                    }
                }
            }
        )

    }

    /**
     * Unlike HomePresenter.login, no path here calls finishRefresh, and onError does nothing, so a
     * network error leaves the view without a message.
     */
    fun login() {
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["device"] = DeviceUuidFactory().deviceUuid.toString()
        RetrofitClient.create(model).call(
            api.login(paramsMap), object : ApiCallback<BaseResponse<UserBean>>() {
                override fun onNext(baseResponse: BaseResponse<UserBean>) {
                    if (isDetached) {
                        return
                    }
                    // This is the only hideLoading call in this class; onComplete and onError
                    // leave the indicator as it is.
                    view.hideLoading()
                    val status = baseResponse.status
                    val message = baseResponse.message
                    val user = baseResponse.data
                    if (status == 200) {
                        // A 200 with null data saves nothing and sends no device report.
                        user?.let {
                            UserManager.getInstance().saveUser(user)
                            reportDeviceInfo()
                        }
                    } else {
                        view.showMessage(message)
                    }
                }

                override fun onComplete() {
                    if (isDetached) {
                        return
                    }
                }

                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isDetached) {
                        return
                    }
                }
            }
        )

    }

}
