/*
 * Wraps a list of HotStyleBean as one Serializable value.
 */
package com.seltalia.bcurd.mvp.model

import java.io.Serializable

data class HotStyleListBean(val list:List<HotStyleBean>):Serializable
