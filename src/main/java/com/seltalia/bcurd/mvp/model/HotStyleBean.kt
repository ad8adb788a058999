/*
 * Mutable record of style URLs, id, lock flag, name and remark; @Parcelize generates the
 * Parcelable code, and every field has a default, so HotStyleBean() is valid.
 */
package com.seltalia.bcurd.mvp.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class HotStyleBean(
    var effectUrl: String? = null,
    var imageUrl: String? = null,
    var imageid: Int? = 0,
    var lock: Boolean? = false,
    var name: String? = null,
    var remark: String? = null
) : Parcelable
