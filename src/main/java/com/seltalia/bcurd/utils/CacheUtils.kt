package com.seltalia.bcurd.utils

import android.content.Context
import com.seltalia.bcurd.MintsApplication
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Measures and clears the app's cache directories (internal and external).
 */
object CacheUtils {

    /** Deletes everything inside cacheDir and externalCacheDir, keeping the directories themselves. */
    fun clearAllCache() {
        val context = MintsApplication.getContext()
        deleteContents(context.cacheDir)
        deleteContents(context.externalCacheDir)
    }

    /** The size of both cache directories together, e.g. "0KB", "12.5KB", "3.2MB". */
    fun getTotalCacheSize(context: Context): String =
        formatSize(sizeOf(context.cacheDir) + sizeOf(context.externalCacheDir))

    private fun deleteContents(dir: File?) {
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    private fun sizeOf(file: File?): Long = when {
        file == null || !file.exists() -> 0L
        file.isFile -> file.length()
        else -> file.listFiles()?.sumOf { sizeOf(it) } ?: 0L
    }

    private fun formatSize(bytes: Long): String {
        var size = bytes / 1024.0
        for (unit in listOf("KB", "MB", "GB")) {
            if (size < 1024 || unit == "GB") {
                val text = BigDecimal(size).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
                return text + unit
            }
            size /= 1024
        }
        return "0KB"
    }
}
