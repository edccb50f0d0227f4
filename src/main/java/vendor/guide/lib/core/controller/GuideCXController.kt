/*
 * Shows a guide page by page in one overlay layer. show() adds the layer and shows page 0, each
 * tap that advances calls next(), and after the last page dismiss() removes the layer. A non-null
 * overlay is the shared state that means the guide is on screen.
 */
package vendor.guide.lib.core.controller

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import vendor.guide.lib.core.GuideCX

/**
 * A guide on screen: a full-screen overlay in the activity's content view that takes every
 * touch, holding the current page. Removed by dismiss(), after the last page, or when the
 * fragment it belongs to is destroyed.
 */
class GuideCXController(private val guide: GuideCX) {
    private var overlay: FrameLayout? = null
    /**
     * Position of the page on screen; -1 before the first page.
     */
    private var index = -1
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) dismiss()
    }

    fun show() {
        val activity = guide.fragment.requireActivity()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val layer = FrameLayout(activity)
        layer.setBackgroundColor(DIM_COLOR)
        // A clickable layer consumes touches, so views below the dim layer get none.
        layer.isClickable = true
        content.addView(layer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        overlay = layer
        guide.fragment.lifecycle.addObserver(lifecycleObserver)
        guide.visibilityListener?.onShowed(this)
        showPage(0)
    }

    private fun showPage(position: Int) {
        val layer = overlay ?: return
        // position must be within components; GuideCX.show refuses an empty list, and next()
        // checks the upper bound.
        val component = guide.components[position]
        index = position
        layer.removeAllViews()
        val page = LayoutInflater.from(layer.context).inflate(component.layoutRes, layer, false)
        layer.addView(page)
        // A non-cancelable page sets no listener, yet the layer stays clickable, so taps outside
        // the click ids are swallowed.
        layer.setOnClickListener(if (component.isCancelable) View.OnClickListener { next() } else null)
        for (id in component.clickIds) {
            page.findViewById<View>(id)?.setOnClickListener { next() }
        }
        component.onLayoutInflatedListener?.invoke(page, this)
        guide.pageChangedListener?.invoke(position)
    }

    private fun next() {
        if (index + 1 < guide.components.size) showPage(index + 1) else dismiss()
    }

    fun dismiss() {
        val layer = overlay ?: return
        // Cleared first, so a second dismiss, such as ON_DESTROY after the last page closed the
        // guide, returns at once.
        overlay = null
        (layer.parent as? ViewGroup)?.removeView(layer)
        guide.fragment.lifecycle.removeObserver(lifecycleObserver)
        guide.visibilityListener?.onRemoved(this)
    }

    companion object {
        private const val DIM_COLOR = 0xB3000000.toInt()
    }
}
