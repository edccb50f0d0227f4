/*
 * Runs the app's home tab against HTTP servers on loopback. Each test uses either a StubServer
 * started before it or a fake server whose answers the test supplies, and the client's serverUrl
 * is switched to whichever one is in use. The fake records every query, so assertions can check
 * which category, page and page size the home tab asked for. The tests cover the category strip,
 * paging with load-more and refresh, the no-network panel and its retry, leaving screens while
 * answers are held back, and the local-video button.
 */
package com.xw.callshow.supershow.ui.home

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import callshow.server.StubServer
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sun.net.httpserver.HttpServer
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.api.CXCoomonCXRetrofitClient
import com.xw.callshow.supershow.phonecall.LocalVideoListCXActivity
import com.xw.callshow.supershow.ui.MainActivity
import com.xw.callshow.supershow.util.Config
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class CTHomeFragmentTest {
    /**
     * Set only by fakeServer and stopped after each test.
     */
    private var fake: HttpServer? = null

    /** Queries the fake server was asked, with the path under "path"; safe to read while its thread adds. */
    private val asked = CopyOnWriteArrayList<Map<String, String>>()

    @Before
    fun startServer() {
        // With port 0, StubServer picks a free port, and the port it returns goes into the
        // client's base URL.
        CXCoomonCXRetrofitClient.serverUrl = "http://127.0.0.1:${StubServer.start(0)}/"
    }

    @After
    fun stopServers() {
        StubServer.stop()
        // stop(0) closes the fake at once, without waiting for exchanges that are still in
        // progress.
        fake?.stop(0)
    }

    /** A content server answering each request with answer(path, query), for cases the data file lacks. */
    private fun fakeServer(answer: (String, Map<String, String>) -> String) {
        // The fake is bound to the loopback address on a port the system picks; a backlog of 0
        // means the system default.
        fake = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            // Every path comes to this handler, which runs on the server's own thread. A query
            // such as 'id=1&px=0' becomes {id=1, px=0}, and a part without '=' maps to itself
            // because substringBefore and substringAfter return the whole string when '=' is
            // missing. Values are not URL-decoded.
            createContext("/") { ex ->
                val query = (ex.requestURI.query ?: "").split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
                // The path is added last, so it wins over any query key also called path.
                asked.add(query + ("path" to ex.requestURI.path))
                val body = answer(ex.requestURI.path, query).toByteArray()
                // The length is the count of encoded bytes, which differs from the string length
                // once Chinese titles are in the body.
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        // Overrides the StubServer URL set in startServer, so every later request in the test goes
        // to the fake.
        CXCoomonCXRetrofitClient.serverUrl = "http://127.0.0.1:${fake!!.address.port}/"
    }

    /**
     * page("a", 2) lists items a0 and a1 titled 'a 0' and 'a 1'; a count of 0 gives an empty data
     * array.
     */
    private fun page(name: String, count: Int) =
        """{"data":[${(0 until count).joinToString(",") { """{"id":"$name$it","title":"$name $it"}""" }}]}"""

    private fun listAsks() = asked.filter { it["path"] == "/content/video/list" }

    /** Names of the strip's categories drawn as selected. */
    private fun selected(strip: RecyclerView): List<String> {
        // A category counts as selected when its name is drawn in R.color.home_white; only the
        // strip's laid-out children are looked at.
        val white = ContextCompat.getColor(strip.context, R.color.home_white)
        return (0 until strip.childCount).map { strip.getChildAt(it).findViewById<TextView>(R.id.tv_sub_name) }
            .filter { it.currentTextColor == white }.map { it.text.toString() }
    }

    @Test
    fun browseCategoriesPagesAndNoNetwork() {
        val home = openApp().home
        val strip = home.findViewById<RecyclerView>(R.id.rcv_sub)
        val grid = home.findViewById<RecyclerView>(R.id.rcv_video)
        val refresh = home.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        waitUntil("the grid") { grid.childCount > 0 }
        // root 318633 without 精选 (318629), then 精选's children without 美女
        assertEquals(listOf("热门", "搞笑", "风景", "萌宠", "动漫"), strip.texts(R.id.tv_sub_name))
        // 热门 has 45 videos; page 0 shows its items 9-20
        assertEquals("热门来电 9", grid.texts(R.id.tv_video_title).first())
        // 12 items: a page of 20 less the eight dropped from page 0.
        assertEquals(12, grid.adapter!!.itemCount)

        assertTrue(refresh.pull(true))
        // 12 + 20 = 32 after page 1 and 32 + 5 = 37 after page 2, which is all 45 videos less the
        // eight dropped.
        waitUntil("page 1") { grid.adapter!!.itemCount == 32 }
        assertTrue(refresh.pull(true))
        waitUntil("page 2") { grid.adapter!!.itemCount == 37 }
        assertFalse("a short page ends loading more", refresh.pull(true))
        assertTrue(refresh.pull(false))
        // A refresh goes back to page 0 and its 12 items.
        waitUntil("page 0 again") { grid.adapter!!.itemCount == 12 }

        // Child 3 of the strip is 萌宠.
        strip.getChildAt(3).performClick()
        waitUntil("萌宠's videos") { grid.texts(R.id.tv_video_title).firstOrNull() == "萌宠来电 9" }

        setOnline(false)
        assertTrue(refresh.pull(false))
        // Toasts are cleared so that the one checked below can only come from the 重试 tap.
        ShadowToast.reset()
        waitUntil("the no-network panel") { home.findViewById<View>(R.id.ll_no_network).visibility == View.VISIBLE }
        assertEquals(View.GONE, refresh.visibility)
        home.findViewById<TextView>(R.id.tv_try_again).performClick()
        // 重试 tapped while still offline shows a toast and leaves the panel in place.
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_no_network).visibility)
    }

    @Test
    fun categoryAndPagingRules() {
        // vip is read each time the fake answers, so emptying it below changes the later category
        // answers.
        var vip = """{"id":"318629","name":"精选","cols":[{"id":"2","name":"美女"},{"id":"3","name":"萌宠"}]},"""
        fakeServer { path, query ->
            when {
                // The tree holds 美女 (1), then 精选 (318629) containing 美女 (2) and 萌宠 (3), then 动漫
                // (4).
                path.endsWith("video/sub") -> """{"data":{"cols":[{"id":"1","name":"美女"},$vip{"id":"4","name":"动漫"}]}}"""
                // Category 1 answers 10 items on page 0 and 9 on any later page; every other list
                // gets 20.
                query["id"] == "1" -> page("a", if (query["px"] == "0") 10 else 9)
                else -> page("c", 20)
            }
        }
        val home = openApp().home
        val strip = home.findViewById<RecyclerView>(R.id.rcv_sub)
        val grid = home.findViewById<RecyclerView>(R.id.rcv_video)
        val refresh = home.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        waitUntil("the grid") { grid.childCount > 0 }
        // only the nested 美女 is left out; the first category starts selected
        assertEquals(listOf("美女", "动漫", "萌宠"), strip.texts(R.id.tv_sub_name))
        assertEquals(listOf("美女"), selected(strip))
        val first = asked.single { it["path"] == "/content/video/sub" }
        // The category request carries root id 318633, page 0 and page size 20, along with the
        // value checked for a.
        assertEquals(listOf("d0b23f78c27e9078", "318633", "0", "20"), listOf(first["a"], first["id"], first["px"], first["ps"]))
        // tc must be 32 lowercase hex digits.
        assertTrue(Regex("[0-9a-f]{32}").matches(first["tc"]!!))
        // page 0 of 10 drops the first eight and leaves loading more on; page 1 of 9 is appended and ends it
        assertEquals(listOf("a 8", "a 9"), grid.texts(R.id.tv_video_title))
        assertTrue(refresh.pull(true))
        waitUntil("page 1") { grid.adapter!!.itemCount == 11 }
        // After the first list request there is exactly one more, for category 1 at page 1.
        assertEquals(listOf("1" to "1"), listAsks().drop(1).map { it["id"] to it["px"] })
        assertEquals("20", listAsks().last()["ps"])
        assertFalse(refresh.pull(true))

        // a tap moves the selection and starts the category again at page 0
        strip.getChildAt(2).performClick()
        waitUntil("萌宠's videos") { grid.texts(R.id.tv_video_title).firstOrNull() == "c 8" }
        // 萌宠 has id 3 and starts at page 0; its 20 items less the eight dropped leave 12.
        assertEquals("3" to "0", listAsks().last().let { it["id"] to it["px"] })
        assertEquals(12, grid.adapter!!.itemCount)
        assertEquals(listOf("萌宠"), selected(strip))
        assertTrue("a full page turns loading more on again", refresh.pull(true))

        // without 318629 in the answer no category is shown, no list is asked for and the retry panel shows
        vip = ""
        val again = openApp().home
        // The count covers both app launches, so reaching 2 means the reopened app has asked.
        waitUntil("the categories asked again") { asked.count { it["path"] == "/content/video/sub" } == 2 }
        val lists = listAsks().size
        // Ten rounds of 50 ms, each followed by idling the main looper, give any list request time
        // to appear before the count is compared.
        repeat(10) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        assertEquals(0, again.findViewById<RecyclerView>(R.id.rcv_sub).adapter!!.itemCount)
        assertEquals(lists, listAsks().size)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.ll_no_network).visibility)
    }

    @Test
    fun leavingWhileLoadingIsQuiet() {
        // Robolectric runs the main looper on the test thread, so a callback that fails after its
        // screen is destroyed would end up in this handler.
        val errors = mutableListOf<Throwable>()
        Thread.currentThread().uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> errors.add(e) }
        // held names the path whose answer is delayed by 300 ms; it is set anew in each round
        // below.
        var held = ""
        fakeServer { path, _ ->
            if (path.endsWith(held)) Thread.sleep(300)
            // The only category is 318629, containing 萌宠 (3); every other path gets a full page of
            // 20.
            if (path.endsWith("sub")) """{"data":{"cols":[{"id":"318629","cols":[{"id":"3","name":"萌宠"}]}]}}""" else page("c", 20)
        }
        // the home tab left while its categories or its list, or the ring tab while its list, is asked for
        for ((tab, path) in listOf(0 to "video/sub", 0 to "video/list", 2 to "ring/list")) {
            held = path
            val before = asked.count { it["path"]!!.endsWith(path) }
            // Config.OPEN_TAB picks the tab the app opens on: 0 for home and 2 for the ring tab.
            val app = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra(Config.OPEN_TAB, tab)).setup()
            waitUntil(path) { asked.count { it["path"]!!.endsWith(path) } > before }
            // The screen is destroyed as soon as the request is seen, while the fake is still
            // sleeping on its answer.
            app.pause().stop().destroy()
            // 150 ms of idling lets whatever the destroyed screen left behind run on the test
            // thread.
            repeat(3) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        }
        Thread.currentThread().uncaughtExceptionHandler = null
        // Comparing against an empty list prints every caught throwable if the test fails.
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun localVideoOpensOnceForBothPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val main = openApp()
        main.home.findViewById<TextView>(R.id.tv_local_video).performClick()
        // generateSequence stops at the first null, so every activity started so far is drained
        // and counted.
        val opened = generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }
        assertEquals(1, opened.count { it == LocalVideoListCXActivity::class.java.name })
    }

    @Test
    fun noNetworkRules() {
        // setOnline is called before the app opens, so the very first load already finds no
        // network.
        setOnline(false)
        val home = openApp().home
        val strip = home.findViewById<RecyclerView>(R.id.rcv_sub)
        val grid = home.findViewById<RecyclerView>(R.id.rcv_video)
        val refresh = home.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        val panel = home.findViewById<View>(R.id.ll_no_network)
        // opened offline: the panel shows without a toast
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(View.GONE, refresh.visibility)
        assertEquals(0, ShadowToast.shownToastCount())

        // 重试 once online loads the categories and the grid
        setOnline(true)
        home.findViewById<TextView>(R.id.tv_try_again).performClick()
        waitUntil("the grid") { grid.childCount > 0 }
        assertEquals(View.GONE, panel.visibility)
        assertEquals(View.VISIBLE, refresh.visibility)
        assertEquals(0, ShadowToast.shownToastCount())

        // a category tap offline shows the panel; 重试 online brings back the same strip
        setOnline(false)
        // Child 1 of the strip is 搞笑.
        strip.getChildAt(1).performClick()
        assertEquals(View.VISIBLE, panel.visibility)
        waitUntil("搞笑 selected") { selected(strip) == listOf("搞笑") }
        setOnline(true)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        home.findViewById<TextView>(R.id.tv_try_again).performClick()
        // The retry reloads the whole strip and selects its first category, 热门, rather than 搞笑.
        waitUntil("the strip reloaded") { selected(strip) == listOf("热门") }
        assertEquals(View.GONE, panel.visibility)
        assertEquals(5, strip.adapter!!.itemCount)

        // a load-more offline, then 重试: the first category starts again at page 0
        strip.getChildAt(1).performClick()
        waitUntil("搞笑's videos") { grid.texts(R.id.tv_video_title).firstOrNull() == "搞笑来电 9" }
        setOnline(false)
        assertTrue(refresh.pull(true))
        waitUntil("the panel") { panel.visibility == View.VISIBLE }
        setOnline(true)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        home.findViewById<TextView>(R.id.tv_try_again).performClick()
        waitUntil("热门's page 0") { grid.texts(R.id.tv_video_title).firstOrNull() == "热门来电 9" }
        assertEquals(12, grid.adapter!!.itemCount)

        // the server unreachable is no "no network": the content stays
        StubServer.stop()
        // With StubServer stopped, the network is still on but nothing answers, so the refresh
        // still starts.
        assertTrue(refresh.pull(false))
        // RefreshState.None means the refresh has finished, whatever its result.
        waitUntil("the refresh to end") { refresh.state == RefreshState.None }
        assertEquals(View.GONE, panel.visibility)
        assertEquals(12, grid.adapter!!.itemCount)
    }
}
