/*
 * Keeps calculator input readable by shrinking the font pixel by pixel whenever the text or the
 * view width changes, and keeps the caret at the end.
 */
package com.xw.callshow.supershow.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.EditText

/**
 * Display line of the calculators: text comes from the on-screen keys only, so no soft keyboard
 * opens and no paste menu; the cursor stays at the end, and a long text shrinks down to a third of the size set in
 * the layout to fit the width before it scrolls.
 */
@SuppressLint("AppCompatCustomView")
class CaEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {

    // Read after the super constructor, which already sets the text: 0 until then.
    private val maxTextSize: Float = textSize

    init {
        showSoftInputOnFocus = false
        isLongClickable = false
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Skips calls made from inside the super constructor, before maxTextSize holds the layout
        // size.
        if (maxTextSize == 0f) return
        fitText()
        // Moves the caret to the end after every change, including text set from code.
        setSelection(length())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fitText()
    }

    private fun fitText() {
        val available = width - paddingLeft - paddingRight
        // Before the first layout the width is 0, so there is nothing to fit yet.
        if (available <= 0) return
        val content = text.toString()
        var size = maxTextSize
        paint.textSize = size
        // Example: a 60 px size steps down 1 px at a time while the text is wider than the room,
        // stopping at 20 px at the latest.
        while (size > maxTextSize / 3 && paint.measureText(content) > available) {
            size -= 1f
            paint.textSize = size
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}
