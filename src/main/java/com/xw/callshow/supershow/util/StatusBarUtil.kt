/*
 * Adjusts activity views for a layout that draws under the status bar.
 */
package com.xw.callshow.supershow.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup

object StatusBarUtil {

    /** Moves the view's content below the status bar: top padding, and height where it is fixed. */
    fun setPaddingSmart(activity: Activity, view: View) {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        // 0 when the system dimen is missing, which leaves the view unchanged.
        val height = if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
        val lp = view.layoutParams
        // Only a fixed height grows; MATCH_PARENT and WRAP_CONTENT are negative and already make
        // room for the padding.
        if (lp != null && lp.height > 0) lp.height += height
        // Padding is added to the current value, so a second call adds the height again.
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    /** Dark status bar icons on a light background when dark is true. */
    fun darkMode(activity: Activity, dark: Boolean) {
        val decor = activity.window.decorView
        val flags = decor.systemUiVisibility
        decor.systemUiVisibility = if (dark) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
