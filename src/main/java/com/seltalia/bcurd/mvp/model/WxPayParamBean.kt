package com.seltalia.bcurd.mvp.model

import com.google.gson.annotations.SerializedName

/**
 * An order from the server: its tid and the parameters for WeChat pay (prepayid ... timestamp) or
 * Alipay (params, the order string).
 */
class WxPayParamBean(val tid: String?, val params: ParamsBean) {
    class ParamsBean(
        val prepayid: String,
        val noncestr: String,
        @SerializedName("package") val packageX: String,
        val partnerid: String,
        val sign: String,
        val timestamp: String,
        val params: String
    )
}
