/*
 * Attaches a watcher that rewrites the field's text into grouped digits after every edit.
 */
package com.seltalia.bcurd.utils

import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.widget.EditText

/**
 * Formats a mobile number while it is typed: digits only, at most 11, grouped 3-4-4 with single
 * spaces (an 11-digit number becomes 13 characters).
 */
object PhoneInputUtils {
    private const val MAX_DIGITS = 11

    fun attachFormatter(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            private var formatting = false

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // s.replace below fires this callback again, and the flag makes that nested call
                // do nothing.
                if (formatting) return
                val formatted = group(s.filter { it.isDigit() }.take(MAX_DIGITS))
                // This also ends the loop once the text is already in its formatted form.
                if (formatted == s.toString()) return
                formatting = true
                s.replace(0, s.length, formatted)
                formatting = false
                // The cursor goes to the end, since the rewrite shifts characters.
                Selection.setSelection(s, s.length)
            }
        })
    }

    private fun group(digits: CharSequence): String = buildString {
        // Spaces go before the 4th and 8th digits, e.g. 13812345678 gives 138 1234 5678.
        digits.forEachIndexed { i, c ->
            if (i == 3 || i == 7) append(' ')
            append(c)
        }
    }
}
