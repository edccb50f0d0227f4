/*
 * Swaps the visible fragment in a container by hiding the old one and showing or adding the new
 * one. Both fragments therefore keep their views and state instead of being replaced.
 */
package com.xw.callshow.supershow.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentUtils {

    /**
     * Shows to in containerId (adding it, tagged with index, the first time) and hides from, in one
     * transaction committed the usual, asynchronous way; addToBackStack puts it on the back stack.
     * Returns to. A switch to the fragment already shown changes nothing.
     */
    fun switchContent(
        fragmentManager: FragmentManager?,
        from: Fragment?,
        to: Fragment?,
        containerId: Int,
        index: Int,
        addToBackStack: Boolean
    ): Fragment? {
        if (fragmentManager == null || to == null || from === to) {
            return to
        }
        val transaction = fragmentManager.beginTransaction()
        if (from != null) {
            transaction.hide(from)
        }
        if (to.isAdded) {
            transaction.show(to)
        } else {
            // index doubles as the fragment tag and as the back stack entry name.
            transaction.add(containerId, to, index.toString())
        }
        if (addToBackStack) {
            transaction.addToBackStack(index.toString())
        }
        // commit only schedules the transaction, so to is not yet added or shown when this
        // returns.
        transaction.commit()
        return to
    }
}
