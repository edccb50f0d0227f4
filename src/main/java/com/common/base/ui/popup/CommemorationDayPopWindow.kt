/*
 * A wrap-content popup menu built from a layout. The constructor inflates the layout, applies the
 * dismiss mode chosen by the int flag and then gives the root to the callback so the caller can
 * wire items before showing it.
 */
package com.common.base.ui.popup

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.LayoutRes

/**
 * Popup menu made from a layout. The inflated root is handed to callback.getPopWindowChildView so
 * the caller can wire its items; the popup wraps its content.
 *
 * @param touchOutsideDismiss 1: a touch outside the popup (or the back key) closes it; 0: only
 * dismiss() closes it.
 */
class CommemorationDayPopWindow(
    activity: Activity,
    callback: ChildViewCallback,
    @LayoutRes layoutRes: Int,
    touchOutsideDismiss: Int
) : PopupWindow(
    LayoutInflater.from(activity).inflate(layoutRes, null),
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT
) {

    init {
        // Any value other than 1 leaves PopupWindow's defaults: not focusable, and touches outside
        // pass through to the screen below.
        if (touchOutsideDismiss == 1) {
            isFocusable = true
            isOutsideTouchable = true
            // A background is set together with outside touches, because PopupWindow relies on one
            // to close on a tap outside.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Called after the flags are set, so the callback sees the final configuration.
        callback.getPopWindowChildView(contentView)
    }

    interface ChildViewCallback {
        fun getPopWindowChildView(view: View?)
    }
}
