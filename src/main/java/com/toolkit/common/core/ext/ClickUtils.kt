package com.toolkit.common.core.ext

import android.app.Activity
import android.view.View

object ClickUtils {

    /**
     * Runs action on every click of view; a later call replaces the earlier action.
     */
    fun setClick(view: View?, action: () -> Unit) {
        view?.setOnClickListener { action() }
    }

    /**
     * Runs action for activity; the app asks for no permission at this point, so it runs at once.
     */
    fun checkPermission(activity: Activity, action: () -> Unit) {
        action()
    }
}
