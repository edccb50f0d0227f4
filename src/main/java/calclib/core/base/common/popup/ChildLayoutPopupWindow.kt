/*
 * A full-width, focusable popup built from one layout resource. The constructor inflates the
 * layout, sizes the window and then hands the inflated view to the callback, which binds its
 * content before the caller shows the popup.
 */
package calclib.core.base.common.popup

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.LayoutRes

/**
 * Full-width popup of one layout: the layout is inflated at once and handed to the callback to
 * bind its views. popupHeight is in pixels; 0 or less (not measured yet) wraps the content.
 * Focusable, so a tap outside or Back dismisses it.
 */
class ChildLayoutPopupWindow(
    activity: Activity,
    callback: ChildViewCallback,
    @LayoutRes layoutId: Int,
    popupHeight: Int
) : PopupWindow(
    LayoutInflater.from(activity).inflate(layoutId, null),
    ViewGroup.LayoutParams.MATCH_PARENT,
    if (popupHeight > 0) popupHeight else ViewGroup.LayoutParams.WRAP_CONTENT,
    true
) {

    interface ChildViewCallback {
        fun getPopWindowChildView(view: View?)
    }

    init {
        // A transparent background together with outside touches lets a tap beyond the popup close
        // it without drawing a frame.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        // Runs last in construction, so the callback sees the popup already configured;
        // contentView is the view inflated above.
        callback.getPopWindowChildView(contentView)
    }
}
