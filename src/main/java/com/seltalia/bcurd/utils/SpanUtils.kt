package com.seltalia.bcurd.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Builds styled text segment by segment; each style applies to the last appended segment.
 * Made with [with], the builder also puts the text on that TextView in [create].
 */
class SpanUtils {
    private var textView: TextView? = null
    private val builder = SpannableStringBuilder()
    private var segmentStart = 0
    private var hasClickSpan = false

    fun append(text: CharSequence): SpanUtils {
        segmentStart = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(color: Int): SpanUtils {
        spanLastSegment(ForegroundColorSpan(color))
        return this
    }

    fun setClickSpan(span: ClickableSpan): SpanUtils {
        spanLastSegment(span)
        hasClickSpan = true
        return this
    }

    /** The built text; when bound to a TextView, also sets it there (clickable when a click span exists). */
    fun create(): SpannableStringBuilder {
        textView?.let {
            if (hasClickSpan) it.movementMethod = LinkMovementMethod.getInstance()
            it.text = builder
        }
        return builder
    }

    private fun spanLastSegment(span: Any) {
        builder.setSpan(span, segmentStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    companion object {
        /** A builder bound to [textView]. */
        fun with(textView: TextView): SpanUtils = SpanUtils().also { it.textView = textView }
    }
}
