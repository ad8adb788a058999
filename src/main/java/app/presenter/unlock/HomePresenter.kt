/*
 * Drives the home screen's network calls: photo generation, plus a startup chain that logs in with
 * the device UUID, registers the device, then loads the first page of hot styles. Each method
 * fills a parameter map and sends it through RetrofitClient.create(model).call with the matching
 * api request. It handles the reply in an ApiCallback whose handlers return early when isDetached
 * is true, so nothing reaches the view after detaching. The chain moves on only on status 200:
 * login calls registerDevice, which calls loadHotStyles(1, 10). Each non-200 status or error along
 * the chain stops it and calls finishRefresh on the view.
 */
package app.presenter.unlock

import callback.ApiCallback
import com.seltalia.bcurd.mvp.model.BaseResponse
import com.seltalia.bcurd.mvp.model.HotStyleListBean
import com.seltalia.bcurd.mvp.model.IDPhotoBean
import com.seltalia.bcurd.mvp.model.UserBean
import com.seltalia.bcurd.utils.DeviceUuidFactory
import common.AgreementManager
import common.AppConfig
import manager.RetrofitClient
import manager.UserManager
import views.HomeView

class HomePresenter : BasePresenter<HomeView>() {

    fun generatePhoto(url: String, type: String, color: String) {
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["imgUrl"] = url
        paramsMap["specID"] = type
        paramsMap["bkColor"] = color
        // The indicator shown here is hidden in onComplete or onError, not in onNext.
        view.showLoading("加载中...")
        RetrofitClient.create(model).call(
            api.generatePhoto(paramsMap),
            object : ApiCallback<BaseResponse<IDPhotoBean>>() {
                override fun onNext(baseResponse: BaseResponse<IDPhotoBean>) {
                    if (isDetached) {
                        return
                    }
                    // Status 600 is the only non-200 status whose data is read: its errList goes
                    // to showErrorList, while every other status shows only the message.
                    when (baseResponse.status) {
                        200 -> {
                            view.showPhoto(baseResponse.data)
                        }
                        600 -> {
                            view.showErrorList(baseResponse.data.errList)
                        }
                        else -> {
                            view.showMessage(baseResponse.message)
                        }
                    }
                }

                override fun onComplete() {
                    if (isDetached) {
                        return
                    }
                    view.hideLoading()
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

    /**
     * Fetches one page of hot styles, with page and size stored in the map as Ints. It shows no
     * loading indicator itself but hides one in each handler, and only the failure paths call
     * finishRefresh.
     */
    fun loadHotStyles(page: Int, size: Int) {
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["page"] = page
        paramsMap["size"] = size
        RetrofitClient.create(model).call(
            api.loadHotStyles(paramsMap),
            object : ApiCallback<BaseResponse<HotStyleListBean>>() {
                override fun onNext(baseResponse: BaseResponse<HotStyleListBean>) {
                    if (isDetached) {
                        return
                    }
                    view.hideLoading()
                    val status = baseResponse.status
                    val message = baseResponse.message
                    if (status == 200) {
                        // The flag is set only on a 200 reply, before the list reaches the view;
                        // any other outcome leaves it as it was.
                        AppConfig.hotStylesLoaded = true
                        view.showHotStyles(baseResponse.data)
                    } else {
                        view.showMessage(message)
                        view.finishRefresh()
                    }
                }

                override fun onComplete() {
                    if (isDetached) {
                        return
                    }
                    view.hideLoading()
                }

                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isDetached) {
                        return
                    }
                    view.hideLoading()
                    view.showMessage(e.message)
                    view.finishRefresh()
                }
            })
    }

    /**
     * Sends the same device payload as LoginPresenter.reportDeviceInfo. Here a 200 triggers the
     * first page load (page 1, size 10); any other outcome shows its message and ends the refresh.
     */
    fun registerDevice() {
        val paramsMap = hashMapOf<String, Any>()
        val agreementManager = AgreementManager.getInstance()
        val macAddress = agreementManager.getMacAddress()
        // The MAC goes out twice: under mac with colons stripped and under mac1 as returned, so
        // AA:BB:CC:DD:EE:FF is sent both as AABBCCDDEEFF and unchanged.
        paramsMap["mac"] = macAddress.replace(":", "")
        paramsMap["mac1"] = macAddress
        paramsMap["androidid"] = agreementManager.getAndroidId(null)
        paramsMap["imei"] = agreementManager.getImei()
        paramsMap["os"] = if (agreementManager.isHarmonyOs()) "android-HarmonyOS" else "android"
        paramsMap["model"] = agreementManager.getModel()
        // The UUID object goes into the map as is, while login sends deviceUuid.toString().
        paramsMap["uuid"] = DeviceUuidFactory().deviceUuid
        paramsMap["osversion"] = agreementManager.getOsVersion()
        paramsMap["appversion"] = agreementManager.getAppVersion()
        RetrofitClient.create(model)
            .call(
                api.reportDeviceInfo(paramsMap),
                object : ApiCallback<BaseResponse<Any>>() {
                    override fun onNext(baseResponse: BaseResponse<Any>) {
                        if (isDetached) {
                            return
                        }
                        if (baseResponse.status == 200) {
                            loadHotStyles(1, 10)
                        } else {
                            view.showMessage(baseResponse.message)
                            view.finishRefresh()
                        }
                    }

                    // Does nothing beyond the detach check; the outcome is handled in onNext and
                    // onError.
                    override fun onComplete() {
                        if (isDetached) {
                            return
                        }
                    }

                    override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                        if (isDetached) {
                            return
                        }
                        view.showMessage(e.message)
                        view.finishRefresh()
                    }
                })
    }

    /**
     * Starts the startup chain by sending the device UUID under the key device.
     */
    fun login() {
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["device"] = DeviceUuidFactory().deviceUuid.toString()
        RetrofitClient.create(model).call(
            api.login(paramsMap),
            object : ApiCallback<BaseResponse<UserBean>>() {
                override fun onNext(baseResponse: BaseResponse<UserBean>) {
                    if (isDetached) {
                        return
                    }
                    view.hideLoading()
                    val status = baseResponse.status
                    val message = baseResponse.message
                    val user = baseResponse.data
                    if (status == 200) {
                        // A 200 with null data saves nothing, calls neither registerDevice nor
                        // finishRefresh, and shows no message.
                        user?.let {
                            // The user is stored before registerDevice runs, so it is in place
                            // before any later request in the chain is sent.
                            UserManager.getInstance().saveUser(user)
                            registerDevice()
                        }
                    } else {
                        view.finishRefresh()
                        view.showMessage(message)
                    }
                }

                override fun onComplete() {
                    if (isDetached) {
                        return
                    }
                }

                // Only ends the refresh; unlike the other error handlers in this class, it does
                // not show the error text.
                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isDetached) {
                        return
                    }
                    view.finishRefresh()
                }
            })
    }

}
