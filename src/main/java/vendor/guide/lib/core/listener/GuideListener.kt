/*
 * Told by GuideCXController when its layer is added and when it is removed.
 */
package vendor.guide.lib.core.listener

import vendor.guide.lib.core.controller.GuideCXController

interface GuideListener {
    fun onShowed(controller: GuideCXController?)

    fun onRemoved(controller: GuideCXController?)
}
