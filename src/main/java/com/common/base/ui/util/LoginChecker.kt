/*
 * Calls the block synchronously on the caller's thread before checkLogin returns; no user state is
 * read.
 */
package com.common.base.ui.util

import android.app.Activity

/**
 * Stand-in for the sign-in gate in front of the list actions (no sign-in service is rebuilt): the
 * app has no accounts, so every user counts as signed in and the block runs at once.
 */
object LoginChecker {

    fun checkLogin(activity: Activity, block: () -> Unit) {
        block()
    }
}
