package com.seltalia.bcurd.ui.widgets

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.seltalia.bcurd.R

/**
 * EditText with a clear (×) icon at its right end, shown while it has focus and text; tapping
 * the icon clears the text.
 */
class ClearEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    // Nullable on purpose: the super constructor already calls onTextChanged before this is set.
    private var clearIcon: Drawable? = null

    init {
        clearIcon = ContextCompat.getDrawable(context, R.drawable.clear_edit_ic_clear)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
        updateClearIcon()
    }

    private fun updateClearIcon() {
        val icon = clearIcon ?: return
        val show = hasFocus() && !text.isNullOrEmpty()
        val d = compoundDrawables
        if ((d[2] === icon) == show) return
        setCompoundDrawables(d[0], d[1], if (show) icon else null, d[3])
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        updateClearIcon()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateClearIcon()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val icon = clearIcon
        if (icon != null && compoundDrawables[2] === icon && event.action == MotionEvent.ACTION_UP) {
            val iconLeft = width - paddingRight - icon.bounds.width()
            if (event.x >= iconLeft && event.x <= width - paddingRight) {
                setText("")
            }
        }
        return super.onTouchEvent(event)
    }
}
