package com.seltalia.bcurd.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date formatting: file-name timestamps and the VIP expiry date.
 */
object DateUtils {
    /** Down to the millisecond, so two files made within one second get different names. */
    private const val FILE_NAME_PATTERN = "yyyyMMddHHmmssSSS"
    private const val EXPIRY_PATTERN = "yyyy-MM-dd"

    /** A timestamp for file names, e.g. "20240131235959123". */
    fun formatDate(date: Date): String = SimpleDateFormat(FILE_NAME_PATTERN, Locale.US).format(date)

    /** Formats epoch milliseconds [time] with [pattern]. */
    fun format(time: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))

    /** The pattern the expiry date is shown with. */
    fun pattern(): String = EXPIRY_PATTERN
}
