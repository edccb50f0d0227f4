/*
 * Collects a guide's settings through chained setters that each return the same GuideCX, then
 * show() hands the whole builder to a GuideCXController. The controller reads the fragment,
 * listeners and components list back from it as pages change, so the builder stays in use while
 * the guide is displayed. Whether a tag has been shown is kept as a Boolean under that tag in the
 * private SharedPreferences file guide_cx.
 */
package vendor.guide.lib.core

import android.content.Context
import androidx.fragment.app.Fragment
import vendor.guide.lib.core.controller.GuideCXController
import vendor.guide.lib.core.listener.GuideListener
import vendor.guide.lib.core.page.NormalGuideCXComponent

/**
 * Builder of a guide overlay over a fragment's activity: its pages (components) show one after
 * another, each above a dimmed screen. A guide shows once per tag unless setAlwaysShow(true).
 */
class GuideCX private constructor(val fragment: Fragment) {
    var tag: String = ""
        private set
    private var alwaysShow = false
    var visibilityListener: GuideListener? = null
        private set
    var pageChangedListener: ((Int) -> Unit)? = null
        private set
    val components = ArrayList<NormalGuideCXComponent>()

    fun setTag(tag: String): GuideCX {
        this.tag = tag
        return this
    }

    fun setAlwaysShow(alwaysShow: Boolean): GuideCX {
        this.alwaysShow = alwaysShow
        return this
    }

    fun setOnVisibilityChangedListener(listener: GuideListener): GuideCX {
        visibilityListener = listener
        return this
    }

    /** Called with the index of each page as it shows, the first one included. */
    fun setOnPageChangedListener(listener: (Int) -> Unit): GuideCX {
        pageChangedListener = listener
        return this
    }

    fun addComponent(component: NormalGuideCXComponent): GuideCX {
        components.add(component)
        return this
    }

    /** Shows the first page; null when there is nothing to show or this tag was shown before. */
    fun show(): GuideCXController? {
        if (components.isEmpty()) return null
        val sp = fragment.requireContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        // With alwaysShow the lookup is skipped, but the flag below is still written.
        if (!alwaysShow && sp.getBoolean(tag, false)) return null
        // The flag is written before the overlay appears, so a guide closed straight away still
        // counts as shown.
        sp.edit().putBoolean(tag, true).apply()
        val controller = GuideCXController(this)
        controller.show()
        return controller
    }

    companion object {
        private const val SP_NAME = "guide_cx"

        fun with(fragment: Fragment): GuideCX = GuideCX(fragment)
    }
}
