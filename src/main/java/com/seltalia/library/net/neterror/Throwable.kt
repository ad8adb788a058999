package com.seltalia.library.net.neterror

import com.google.gson.JsonParseException
import retrofit2.HttpException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * A failed request, with a message that can be shown to the user.
 */
class Throwable(val code: Int, override val message: String, cause: kotlin.Throwable? = null) : Exception(message, cause) {

    companion object {
        /** Turns what the network layer threw into a readable error. */
        fun from(e: kotlin.Throwable): Throwable = when (e) {
            is Throwable -> e
            is HttpException -> Throwable(e.code(), "服务器错误(${e.code()})", e)
            is JsonParseException -> Throwable(1001, "数据解析错误", e)
            is SocketTimeoutException -> Throwable(1002, "网络连接超时", e)
            is ConnectException, is UnknownHostException -> Throwable(1003, "网络连接失败，请检查网络", e)
            is IOException -> Throwable(1004, "网络异常", e)
            else -> Throwable(1000, "未知错误", e)
        }
    }
}
