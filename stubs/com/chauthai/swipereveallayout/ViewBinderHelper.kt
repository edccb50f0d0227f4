/*
 * Stand-in for the unserved library com.chauthai.swipereveallayout:swipe-reveal-layout
 * (ViewBinderHelper), not on a registry reachable here. Only what the app calls:
 * setOpenOnlyOne, bind and closeLayout.
 */
package com.chauthai.swipereveallayout

/**
 * Keeps the open or closed state of list rows by an id string, so a recycled SwipeRevealLayout
 * shows the state of the item it is bound to.
 */
class ViewBinderHelper {

    /** id -> open. */
    private val states = HashMap<String, Boolean>()
    private val layouts = HashMap<String, SwipeRevealLayout>()
    private var openOnlyOne = false

    /** true: opening one row closes every other row. */
    fun setOpenOnlyOne(openOnlyOne: Boolean) {
        this.openOnlyOne = openOnlyOne
    }

    /** Call when a row is bound to an item: the row takes that item's stored state. */
    fun bind(swipeLayout: SwipeRevealLayout, id: String) {
        layouts.values.remove(swipeLayout)
        layouts[id] = swipeLayout
        swipeLayout.stateChangeListener = { open ->
            states[id] = open
            if (open && openOnlyOne) closeOthers(id)
        }
        if (states[id] == true) swipeLayout.open(false) else swipeLayout.close(false)
    }

    /** Closes the row of this id (animated if it is on screen). */
    fun closeLayout(id: String?) {
        if (id == null) return
        states[id] = false
        layouts[id]?.close(true)
    }

    private fun closeOthers(id: String) {
        for (key in states.keys) {
            if (key != id) states[key] = false
        }
        for ((key, layout) in layouts) {
            if (key != id) layout.close(true)
        }
    }
}
