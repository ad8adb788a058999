/*
 * Declares the server's POST endpoints as Retrofit methods, each giving an RxJava Observable of a
 * BaseResponse wrapper. The form-encoded methods send each entry of the HashMap as a form field.
 * submitPhoto sends a raw body and upload sends one multipart file part. getUserInfo, getVipList
 * and getOrderRecords send no parameters, so the server can tell who is asking only from the token
 * header that ApiProvider adds.
 */
package manager

import com.seltalia.bcurd.mvp.model.BaseResponse
import com.seltalia.bcurd.mvp.model.DealImageBean
import com.seltalia.bcurd.mvp.model.HotStyleListBean
import com.seltalia.bcurd.mvp.model.IDPhotoBean
import com.seltalia.bcurd.mvp.model.OrderRecordBean
import com.seltalia.bcurd.mvp.model.UserBean
import com.seltalia.bcurd.mvp.model.VipBean
import com.seltalia.bcurd.mvp.model.WxPayParamBean
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The API of stubs/server (paths listed at the top of its ApiServer.java).
 */
interface ApiService {
    @FormUrlEncoded
    @POST("api/idphoto/generate")
    fun generatePhoto(@FieldMap params: HashMap<String, Any>): Observable<BaseResponse<IDPhotoBean>>

    @POST("api/idphoto/submit")
    fun submitPhoto(@Body body: RequestBody): Observable<BaseResponse<IDPhotoBean>>

    @FormUrlEncoded
    @POST("api/style/hot")
    fun loadHotStyles(@FieldMap params: HashMap<String, Any>): Observable<BaseResponse<HotStyleListBean>>

    @FormUrlEncoded
    @POST("api/device/report")
    fun reportDeviceInfo(@FieldMap params: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * AppTestBase signs in through this path with a single device field, and the returned user
     * carries the token.
     */
    @FormUrlEncoded
    @POST("api/user/deviceLogin")
    fun login(@FieldMap params: HashMap<String, Any>): Observable<BaseResponse<UserBean>>

    /**
     * LoginPresenter sends only the mobile field.
     */
    @FormUrlEncoded
    @POST("api/sms/send")
    fun sendCode(@FieldMap params: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * The form carries the mobile field and the code field, and a status of 200 brings back the
     * full user to save.
     */
    @FormUrlEncoded
    @POST("api/user/mobileLogin")
    fun mobileLogin(@FieldMap params: HashMap<String, Any>): Observable<BaseResponse<UserBean>>

    @POST("api/user/info")
    fun getUserInfo(): Observable<BaseResponse<UserBean>>

    /**
     * BodySegmenter passes the returned data string to onSuccess as the URL of the stored image.
     */
    @Multipart
    @POST("api/image/upload")
    fun upload(@Part file: MultipartBody.Part): Observable<BaseResponse<String>>

    /**
     * The presenters send type and imgUrl, and the age variant also sends age.
     */
    @FormUrlEncoded
    @POST("api/image/deal")
    fun dealImage(@FieldMap params: HashMap<String, Any>): Observable<BaseResponse<DealImageBean>>

    @POST("api/vip/plans")
    fun getVipList(): Observable<BaseResponse<VipBean>>

    /**
     * VipPresenter sends pid and channel, and the parameters that come back are handed on to the
     * view for that channel.
     */
    @FormUrlEncoded
    @POST("api/pay/order")
    fun payOrder(@FieldMap params: HashMap<String, Any>): Observable<BaseResponse<WxPayParamBean>>

    /**
     * The data is a loose map, and VipPresenter counts the order as paid only when the map's paid
     * entry is Boolean true.
     */
    @FormUrlEncoded
    @POST("api/pay/result")
    fun payResult(@FieldMap params: HashMap<String, Any>): Observable<BaseResponse<Map<String, Any>>>

    @POST("api/order/records")
    fun getOrderRecords(): Observable<BaseResponse<OrderRecordBean>>

    @FormUrlEncoded
    @POST("api/order/refund")
    fun refund(@FieldMap params: HashMap<String, Any>): Observable<BaseResponse<Any>>
}
