/*
 * Asks ConnectivityManager for the active network through the deprecated NetworkInfo API.
 */
package com.xw.callshow.supershow.util

import android.content.Context
import android.net.ConnectivityManager
import com.xw.callshow.supershow.app.CXMyApplication

/**
 * Whether the device has a connected network (needs ACCESS_NETWORK_STATE).
 */
@Suppress("DEPRECATION")
fun isInternetAvailable(): Boolean {
    val manager = CXMyApplication.context
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // No active network gives null, and so false.
    return manager.activeNetworkInfo?.isConnected == true
}
