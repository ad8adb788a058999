package com.seltalia.bcurd.mvp.model

import java.io.Serializable

/**
 * The signed-in user; expireTime is the end of the VIP membership in epoch milliseconds (0 when never VIP).
 */
class UserBean(
    var token: String? = null,
    var openid: String? = null,
    var mobile: String? = null,
    var head: String? = null,
    var nickName: String? = null,
    var idcode: String? = null,
    var expireTime: Long = 0,
    var isForever: Boolean = false
) : Serializable
