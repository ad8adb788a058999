package com.seltalia.bcurd.mvp.model

import java.io.Serializable

/**
 * An ID photo made by the server: result is its URL (later the saved local path), errList the reasons
 * why an upload was not usable.
 */
class IDPhotoBean(
    var imgUrl: String? = null,
    var result: String? = null,
    var specID: String = "",
    var bkColor: String? = null,
    var errList: ArrayList<String>? = null
) : Serializable
