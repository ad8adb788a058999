/*
 * Holds a message, two risk-user flags and a jump code, serializable as one object.
 */
package com.seltalia.bcurd.mvp.model

import java.io.Serializable

data class RiskBean(
    val msg: String = "",
    val isRiskUser: Boolean = false,
    val isRiskUserCrash: Boolean = false,
    val jump: Int = 0,
) : Serializable {

}
