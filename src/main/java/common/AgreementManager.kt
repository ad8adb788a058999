/*
 * Keeps the agreement flag in private preferences and gathers device facts; the one shared
 * instance is reached through getInstance.
 */
package common

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import appinfo.AppVersionUtils
import com.seltalia.bcurd.MintsApplication
import java.net.NetworkInterface

/**
 * Whether the user agreed to the agreements, and the device facts sent with the device report.
 */
class AgreementManager private constructor() {
    private val context: Context get() = MintsApplication.getContext()
    /**
     * A getter, so every access fetches the preferences again from the application context.
     */
    private val prefs get() = context.getSharedPreferences("agreement", Context.MODE_PRIVATE)

    /**
     * False until setAgreed(true) has been written.
     */
    fun isAgreed(): Boolean = prefs.getBoolean("agreed", false)

    fun setAgreed(agreed: Boolean) = prefs.edit().putBoolean("agreed", agreed).apply()

    fun getMacAddress(): String {
        // Any exception, a missing wlan0 or a null address leads to the fixed fallback string.
        val wlan = runCatching { NetworkInterface.getByName("wlan0")?.hardwareAddress }.getOrNull()
            ?: return "02:00:00:00:00:00"
        // Each byte becomes two upper-case hex digits, e.g. bytes 10 and 255 give 0A:FF.
        return wlan.joinToString(":") { "%02X".format(it) }
    }

    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context?): String =
        Settings.Secure.getString((context ?: this.context).contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** The IMEI cannot be read by apps from Android 10 on, nor without READ_PHONE_STATE. */
    fun getImei(): String = ""

    /**
     * Works by reflection; a missing class or method, or any other failure, yields false.
     */
    fun isHarmonyOs(): Boolean = runCatching {
        val buildEx = Class.forName("com.huawei.system.BuildEx")
        "harmony".equals(buildEx.getMethod("getOsBrand").invoke(buildEx)?.toString(), true)
    }.getOrDefault(false)

    fun getModel(): String = Build.MODEL

    fun getOsVersion(): String = Build.VERSION.RELEASE

    fun getAppVersion(): String = AppVersionUtils.getVersionName(context)

    companion object {
        // Made on first use.
        private val shared by lazy { AgreementManager() }

        fun getInstance(): AgreementManager = shared
    }
}
