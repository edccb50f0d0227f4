/*
 * Test helpers shared by the home tab's UI tests. They open MainActivity through Robolectric,
 * reach the home fragment's view, read row texts out of a RecyclerView, drive a SmartRefreshLayout
 * pull once it has settled, and switch the shadow ConnectivityManager between online and offline.
 * waitUntil is the polling loop the other helpers rely on. Each round advances the main looper's
 * clock and also sleeps in real time, so both posted UI work and background threads can make
 * progress.
 */
package com.xw.callshow.supershow.ui.home

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.xw.callshow.supershow.ui.MainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import java.util.concurrent.TimeUnit

// Shared by the home tab's tests (home, video, local video).

/** Runs the main looper (its clock moving on) until cond holds, at most 5 s. */
internal fun waitUntil(what: String, cond: () -> Boolean) {
    // The deadline is wall-clock time, not looper time, so it limits how long the test waits for
    // work on other threads.
    val end = System.currentTimeMillis() + 5000
    while (true) {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        if (cond()) return
        // This is checked only after cond, so a condition that turns true on the last round still
        // passes.
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(50)
    }
}

/** The app as it opens: MainActivity on its home tab. */
internal fun openApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/**
 * Throws through !! or requireView when no fragment is tagged "home" or its view has not been
 * created.
 */
internal val MainActivity.home: View
    get() = supportFragmentManager.findFragmentByTag("home")!!.requireView()

/** The text of view id in each shown row of this list. */
internal fun RecyclerView.texts(id: Int) =
    (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

/** Pulls the list down (refresh) or up (load more) once it is at rest; false when the pull is refused. */
internal fun SmartRefreshLayout.pull(more: Boolean): Boolean {
    // It waits for RefreshState.None first, so a pull is not turned down just because the previous
    // one is still finishing. The returned boolean is the layout's own answer.
    waitUntil("the refresh layout at rest") { state == RefreshState.None }
    return if (more) autoLoadMore() else autoRefresh()
}

/**
 * Online installs a connected Wi-Fi NetworkInfo as the active network. Offline sets it to null,
 * which callers of activeNetworkInfo read as no connection.
 */
internal fun setOnline(online: Boolean) {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    shadowOf(cm).setActiveNetworkInfo(
        if (online) ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
        ) else null
    )
}
