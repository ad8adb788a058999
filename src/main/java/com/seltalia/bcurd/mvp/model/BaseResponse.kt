package com.seltalia.bcurd.mvp.model

/**
 * The server's reply: status 200 on success, message, and the data of type T.
 */
class BaseResponse<T>(val status: Int, val message: String, val data: T)
