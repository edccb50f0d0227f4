/*
 * Resolves the resource with ContextCompat.getColor against the text view's own context, so that
 * view's resources and theme supply the colour.
 */
package org.widget.text

import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Sets a text view's text colour from a colour resource; 0 names no colour and leaves the colour
 * as it is.
 */
object TextColorUtils {

    fun setTextColorRes(textView: TextView, res: Int) {
        if (res != 0) {
            textView.setTextColor(ContextCompat.getColor(textView.context, res))
        }
    }
}
