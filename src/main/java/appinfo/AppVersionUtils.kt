package appinfo

import android.content.Context
import android.content.pm.PackageManager

/**
 * The app's version as the package manager reports it.
 */
object AppVersionUtils {

    /** The versionName, or "" when unknown. */
    @Suppress("DEPRECATION")
    fun getVersionName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}
