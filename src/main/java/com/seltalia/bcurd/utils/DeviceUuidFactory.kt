package com.seltalia.bcurd.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.seltalia.bcurd.MintsApplication
import java.util.UUID

/**
 * A stable id for this device: made once (from ANDROID_ID when there is one, else random) and kept
 * in SharedPreferences, so every later instance returns the same value.
 */
class DeviceUuidFactory {
    val deviceUuid: UUID

    init {
        val context = MintsApplication.getContext()
        val prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val stored = prefs.getString(PREFS_DEVICE_ID, null)
        deviceUuid = if (stored != null) {
            UUID.fromString(stored)
        } else {
            val made = makeUuid(context)
            prefs.edit().putString(PREFS_DEVICE_ID, made.toString()).apply()
            made
        }
    }

    @SuppressLint("HardwareIds")
    private fun makeUuid(context: Context): UUID {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        return if (androidId.isNullOrEmpty()) {
            UUID.randomUUID()
        } else {
            UUID.nameUUIDFromBytes(androidId.toByteArray(Charsets.UTF_8))
        }
    }

    private companion object {
        const val PREFS_FILE = "device_id"
        const val PREFS_DEVICE_ID = "device_uuid"
    }
}
