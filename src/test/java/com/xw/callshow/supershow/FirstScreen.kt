/*
 * Runs the real MainActivity against StubServer and lists every visible non-blank text in the
 * window, depth first from the decor view.
 */
package com.xw.callshow.supershow

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import callshow.server.StubServer
import com.xw.callshow.supershow.api.CXCoomonCXRetrofitClient
import com.xw.callshow.supershow.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start command (not part of `mvn test`): starts the server stand-in, launches MainActivity
 * in Robolectric and prints the texts the first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class FirstScreen {

    @Test
    fun start() {
        // The port comes from the callshow.server.port system property, or StubServer.DEFAULT_PORT
        // when that property is not set.
        val port = StubServer.start(Integer.getInteger("callshow.server.port", StubServer.DEFAULT_PORT))
        CXCoomonCXRetrofitClient.serverUrl = "http://127.0.0.1:$port/"
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // About three seconds of real time, idling the main looper after each 100 ms so posted
            // results reach the views.
            repeat(30) {
                Thread.sleep(100)
                ShadowLooper.idleMainLooper()
            }
            val texts = ArrayList<String>()
            collect(activity.window.decorView, texts)
            println("== first screen (server stand-in on port $port) ==")
            texts.forEach { println(it) }
        } finally {
            StubServer.stop()
        }
    }

    private fun collect(view: View, out: MutableList<String>) {
        // A hidden view hides its whole subtree, so the recursion stops here.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}
