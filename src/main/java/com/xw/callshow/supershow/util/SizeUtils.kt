/*
 * Converts dp to pixels with the display density, rounding half up by adding 0.5.
 */
package com.xw.callshow.supershow.util

import com.xw.callshow.supershow.app.CXMyApplication

object SizeUtils {
    fun dp2px(dp: Float): Int = (dp * CXMyApplication.context.resources.displayMetrics.density + 0.5f).toInt()
}
