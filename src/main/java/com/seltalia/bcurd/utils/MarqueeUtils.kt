package com.seltalia.bcurd.utils

/**
 * Prepares the purchase notices shown in the marquee: full phone numbers are masked.
 */
object MarqueeUtils {
    /** An 11-digit run not touching other digits; keeps the first 3 and last 2. */
    private val PHONE = Regex("(?<!\\d)(\\d{3})\\d{6}(\\d{2})(?!\\d)")

    fun format(list: MutableList<String>): List<String> = list.map { PHONE.replace(it, "$1******$2") }
}
