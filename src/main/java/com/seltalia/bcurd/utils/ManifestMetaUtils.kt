package com.seltalia.bcurd.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * Reads the application's `<meta-data>` entries from the manifest.
 */
object ManifestMetaUtils {

    /** The value of meta-data [key] as a String, or null when absent. */
    @Suppress("DEPRECATION")
    fun getMetaData(context: Context, key: String): String? {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get(key)?.toString()
    }
}
