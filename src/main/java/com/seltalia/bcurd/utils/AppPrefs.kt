package com.seltalia.bcurd.utils

import android.content.Context
import android.content.SharedPreferences
import com.seltalia.bcurd.MintsApplication

/**
 * The app's own preferences (startup flags such as the first-run guide and the permission note).
 */
object AppPrefs {
    private const val NAME = "app_prefs"

    fun getPrefs(): Prefs =
        Prefs(MintsApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE))

    /** A small wrapper over [SharedPreferences] that reads and writes in one call. */
    class Prefs(private val prefs: SharedPreferences) {

        fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

        fun putBoolean(key: String, value: Boolean) {
            prefs.edit().putBoolean(key, value).apply()
        }
    }
}
