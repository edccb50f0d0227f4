/*
 * Holds one page's settings through chained setters; GuideCXController reads them each time it
 * shows the page.
 */
package vendor.guide.lib.core.page

import android.view.View
import androidx.annotation.LayoutRes
import vendor.guide.lib.core.controller.GuideCXController

/**
 * One page of a guide: its layout, the views in it that go on to the next page (or close the
 * guide on the last page), and whether a tap anywhere else does the same (cancelable).
 */
class NormalGuideCXComponent private constructor() {
    /**
     * Stays 0 until setLayout is called, and the page is inflated from this id, so setLayout must
     * come first.
     */
    var layoutRes = 0
        private set
    var clickIds = IntArray(0)
        private set
    var isCancelable = true
        private set
    var onLayoutInflatedListener: ((View, GuideCXController) -> Unit)? = null
        private set

    fun setLayout(@LayoutRes layoutRes: Int, vararg clickIds: Int): NormalGuideCXComponent {
        this.layoutRes = layoutRes
        // With no ids given this is empty, and only a tap on the layer, when the page is
        // cancelable, moves on.
        this.clickIds = clickIds
        return this
    }

    fun setCancelable(cancelable: Boolean): NormalGuideCXComponent {
        isCancelable = cancelable
        return this
    }

    /** Called with the page's inflated view each time the page shows. */
    fun setOnLayoutInflatedListener(listener: (View, GuideCXController) -> Unit): NormalGuideCXComponent {
        onLayoutInflatedListener = listener
        return this
    }

    companion object {
        fun newComponent(): NormalGuideCXComponent = NormalGuideCXComponent()
    }
}
