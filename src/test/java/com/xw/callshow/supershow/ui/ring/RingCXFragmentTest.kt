/*
 * Robolectric tests of the ring tab. They cover the paged ringtone column with its retry panel and
 * load-more, tapping rows to play or pause, setting a ringtone after the write-settings grant, and
 * searching by hot word, typed word and history. Before each test a StubServer is started, and a
 * ShadowMediaPlayer create listener records the player the screen makes, so assertPlays can check
 * that player's state and data source. Rows are read through the shared home helpers plus local
 * ones for visible markers and adapter items. Tests stop and restart the server mid-run to drive
 * failure and recovery.
 */
package com.xw.callshow.supershow.ui.ring

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.os.Process
import android.media.RingtoneManager
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import callshow.media.download.cache.util.MediaCacheUtil
import callshow.server.StubServer
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.squareup.picasso.PicassoProvider
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.adapter.CXRingListAdapter
import com.xw.callshow.supershow.adapter.CXSearchAdapter
import com.xw.callshow.supershow.api.CXCoomonCXRetrofitClient
import com.xw.callshow.supershow.dialog.CXSetTingShowDialog
import com.xw.callshow.supershow.model.ColumnListBean
import com.xw.callshow.supershow.ui.MainActivity
import com.xw.callshow.supershow.ui.home.openApp
import com.xw.callshow.supershow.ui.home.pull
import com.xw.callshow.supershow.ui.home.texts
import com.xw.callshow.supershow.ui.home.waitUntil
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RingCXFragmentTest {
    /** The player the screen made (it keeps one). */
    private var player: ShadowMediaPlayer? = null
    /**
     * Set by openRing. Tests use it to reach the tab bar and the activities it starts.
     */
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        serve()
        // Every data source reports a 1000 ms duration with no preparation delay, so prepare and
        // start complete without waiting.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Each newly created player replaces the recorded shadow, so player is always the newest
        // one.
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
    }

    @After
    fun stop() = StubServer.stop()

    private fun serve() {
        // Also called again mid-test after StubServer.stop(), so the client picks up the port of
        // the restarted server.
        CXCoomonCXRetrofitClient.serverUrl = "http://127.0.0.1:${StubServer.start(0)}/"
    }

    /** The app as it opens, switched to the ring tab. */
    private fun openRing(): View {
        activity = openApp()
        activity.findViewById<TextView>(R.id.tab_ring).performClick()
        // Throws when no fragment is tagged "ring" after the tab click.
        return activity.supportFragmentManager.findFragmentByTag("ring")!!.requireView()
    }

    private fun View.list(id: Int) = findViewById<RecyclerView>(id)

    /** Positions of the shown rows whose view id is visible. */
    private fun RecyclerView.rowsShowing(id: Int) =
        (0 until childCount).filter { getChildAt(it).findViewById<View>(id).visibility == View.VISIBLE }

    /**
     * Takes the adapter's data by position. Callers pass the same number as the child they tapped,
     * so the two agree only while shown row i is item i.
     */
    private fun RecyclerView.item(position: Int) =
        (adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data[position] as ColumnListBean.Data

    /** The history list's words in the order shown (only the first rows fit on the screen). */
    private fun RecyclerView.words() = (adapter as CXSearchHistoryAdapter).data.toList()

    private fun assertPlays(url: String?) {
        // Polls until the recorded player has started, then compares its source with the URL
        // converted the way MediaPlayer.setDataSource(String) records it.
        waitUntil("playback") { player?.state == ShadowMediaPlayer.State.STARTED }
        assertEquals(DataSource.toDataSource(url), player!!.dataSource)
    }

    @Test
    fun ringtoneListPagesAndServerFailure() {
        // The server is down before the tab opens, so the first load fails.
        StubServer.stop()
        val ring = openRing()
        val refresh = ring.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        val list = ring.list(R.id.rcv_ring_column)
        // nothing loaded: the failure shows the retry panel instead of the list
        waitUntil("the no-network panel") { ring.findViewById<View>(R.id.ll_no_network).visibility == View.VISIBLE }
        // While the retry panel shows, the refresh layout is hidden.
        assertEquals(View.GONE, refresh.visibility)
        serve()
        // Tapping retry after the restart reloads page 0 and brings the list back.
        ring.findViewById<TextView>(R.id.tv_try_again).performClick()
        waitUntil("the list") { list.childCount > 0 }
        assertEquals(View.VISIBLE, refresh.visibility)
        // 热歌榜 has 45 ringtones; page 0 shows its items 9-20, ranked from 1
        assertEquals(12, list.adapter!!.itemCount)
        assertEquals("DJ的歌 9", list.texts(R.id.tvTitle).first())
        // The rank column starts at 1 on the first row, even though that row's title carries 9.
        assertEquals("1", list.texts(R.id.item_num_text).first())

        // a failed load-more stops the spinner, keeps the rows and asks for the same page next time
        StubServer.stop()
        // Clears earlier toasts, so the assertion sees only the one from this failure.
        ShadowToast.reset()
        // The layout accepts the load-more even though the server is down; the failure arrives
        // later.
        assertTrue(refresh.pull(true))
        waitUntil("the spinner to stop") { refresh.state == RefreshState.None }
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast())
        assertEquals(12, list.adapter!!.itemCount)
        // A failed load-more leaves the shown rows in place and does not bring back the retry
        // panel.
        assertEquals(View.GONE, ring.findViewById<View>(R.id.ll_no_network).visibility)
        serve()
        assertTrue(refresh.pull(true))
        // Page 1 adds 20 rows (12 to 32) and page 2 adds only 5 (32 to 37). That short page ends
        // loading more, so the next pull is refused.
        waitUntil("page 1") { list.adapter!!.itemCount == 32 }
        assertTrue(refresh.pull(true))
        waitUntil("page 2") { list.adapter!!.itemCount == 37 }
        assertFalse("a short page ends loading more", refresh.pull(true))
        assertTrue(refresh.pull(false))
        // A refresh replaces all rows with page 0's 12 instead of appending to them.
        waitUntil("page 0 again") { list.adapter!!.itemCount == 12 }
        assertTrue("a full page turns loading more on again", refresh.pull(true))
    }

    @Test
    fun rowTapPlaysAndTapOnPlayingRowPauses() {
        val ring = openRing()
        val list = ring.list(R.id.rcv_ring_column)
        waitUntil("the list") { list.childCount > 2 }
        // Tapping a row starts its audio. The row markers update asynchronously, hence the waits.
        list.getChildAt(1).performClick()
        assertPlays(list.item(1).audiourl)
        // The playing row shows item_tx_hh and item_num_play. rowsShowing returns child positions.
        waitUntil("row 1 drawn as playing") { list.rowsShowing(R.id.item_tx_hh) == listOf(1) }
        assertEquals(listOf(1), list.rowsShowing(R.id.item_num_play))

        // Tapping another row moves playback and both markers to it, so exactly one row is drawn
        // as playing.
        list.getChildAt(2).performClick()
        assertPlays(list.item(2).audiourl)
        waitUntil("only row 2 drawn as playing") { list.rowsShowing(R.id.item_tx_hh) == listOf(2) }

        // the playing row toggles: pause, then play again
        list.getChildAt(2).performClick()
        // The pause is checked right after the click, with no wait.
        assertEquals(ShadowMediaPlayer.State.PAUSED, player!!.state)
        waitUntil("no row drawn as playing") { list.rowsShowing(R.id.item_tx_hh).isEmpty() }
        // While paused, every shown row shows its rank number again.
        assertEquals(list.childCount, list.rowsShowing(R.id.item_num_text).size)
        list.getChildAt(2).performClick()
        assertPlays(list.item(2).audiourl)
        waitUntil("row 2 drawn as playing again") { list.rowsShowing(R.id.item_tx_hh) == listOf(2) }

        // another tab stops it
        activity.findViewById<TextView>(R.id.tab_home).performClick()
        // Leaving the tab pauses the player; the same shadow stays recorded.
        assertEquals(ShadowMediaPlayer.State.PAUSED, player!!.state)
    }

    @Test
    fun setAsRingtoneDownloadsAndSetsDefault() {
        val app = RuntimeEnvironment.getApplication()
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // MODE_ERRORED for OPSTR_WRITE_SETTINGS leaves the app without leave to change system
        // settings, so the first attempt must ask for it.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        // The storage permissions are granted up front, so only the settings grant affects the
        // outcome.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val ring = openRing()
        val list = ring.list(R.id.rcv_ring_column)
        waitUntil("the list") { list.childCount > 0 }
        // The URL of item 0 is read before tapping, and the downloaded file is later located from
        // it.
        val url = list.item(0).audiourl!!

        // without leave to modify settings the user is sent to grant it; coming back without it fails
        list.getChildAt(0).findViewById<TextView>(R.id.tv_set_ls).performClick()
        // The settings screen is started for a result. Its action is checked, and then a cancel is
        // fed back as its answer.
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.action)
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        // latestDialogText reads the result dialog's status line.
        assertEquals("未开通相应权限，设置失败", latestDialogText())

        // With the mode set to allowed, the same tap downloads the audio and sets it as the
        // ringtone.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        list.getChildAt(0).findViewById<TextView>(R.id.tv_set_ls).performClick()
        waitUntil("the result dialog") { latestDialogText() == "尊享奇妙来电" }
        // The file lies at the path MediaCacheUtil derives from the URL, inside the ring
        // directory, and it is not empty.
        val file = File(MediaCacheUtil.getAudioPath(url))
        assertTrue(file.path.contains(MediaCacheUtil.RING_DIR))
        assertTrue(file.length() > 0)
        // The default ringtone is now an entry under MediaStore's external audio content URI, not
        // a plain file path.
        val set = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)
        assertTrue("$set", set.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + "/"))
    }

    /**
     * Returns null when the latest dialog is not a CXSetTingShowDialog or is no longer showing, so
     * a wait never matches the text of a dismissed dialog.
     */
    private fun latestDialogText(): String? = (ShadowDialog.getLatestDialog() as? CXSetTingShowDialog)
        ?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.tv_status)?.text?.toString()

    @Test
    fun searchHotWordsTypedWordsAndHistory() {
        // a device starts the manifest's PicassoProvider (the cover list needs it); Robolectric does not
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.xw.callshow.supershow.com.squareup.picasso")
        val ring = openRing()
        // This test uses four views: the hot-word tag layout, the search box, the results list
        // (shared by both search kinds) and the history list.
        val tags = ring.findViewById<android.view.ViewGroup>(R.id.gl_ring_rmss)
        val box = ring.findViewById<EditText>(R.id.ring_r)
        val results = ring.list(R.id.rcv_ring_search)
        val history = ring.list(R.id.re_ring_ssls)
        waitUntil("the hot words") { tags.childCount > 0 }
        // The eight hot words appear in this order once loaded.
        assertEquals(listOf("夏天", "晚风", "钢琴", "情歌", "轻音乐", "DJ", "星空", "童年"),
            (0 until tags.childCount).map { (tags.getChildAt(it) as TextView).text.toString() })
        // ll_no_search_history stays gone while nothing has been searched. At the end, with
        // history kept, it is visible.
        assertEquals(View.GONE, ring.findViewById<View>(R.id.ll_no_search_history).visibility)

        // a hot-word tag searches it and shows the results with covers, each playable
        box.performClick()
        (tags.getChildAt(0) as TextView).performClick()
        assertEquals("夏天", box.text.toString())
        // A tag search fills the results with a CXRingListAdapter, and a typed search uses a
        // CXSearchAdapter. The adapter type therefore tells which search produced the rows.
        waitUntil("the tag's results") { results.adapter is CXRingListAdapter && results.childCount > 0 }
        assertTrue(results.texts(R.id.tv_title).all { it.contains("夏天") })
        results.getChildAt(1).findViewById<View>(R.id.ll_play).performClick()
        assertPlays(results.item(1).audiourl)
        // The playing row's button reads 暂停, and no other row does.
        waitUntil("row 1 shows 暂停") { results.texts(R.id.tv_play_pause).indexOf("暂停") == 1 }
        assertEquals(1, results.texts(R.id.tv_play_pause).count { it == "暂停" })

        // a typed search pauses playback and shows the ranked list
        box.performClick()
        box.setText("晚风")
        ring.findViewById<TextView>(R.id.tv_ring_search).performClick()
        // Pressing search pauses the player at once, before the results arrive.
        assertEquals(ShadowMediaPlayer.State.PAUSED, player!!.state)
        waitUntil("the typed results") { results.adapter is CXSearchAdapter && results.childCount > 0 }
        assertTrue(results.texts(R.id.tv_name).all { it.contains("晚风") })
        results.getChildAt(0).performClick()
        assertPlays(results.item(0).audiourl)
        // In typed results the playing row is marked by tv_playing_cx rather than a button text.
        waitUntil("row 0 drawn as playing") { results.rowsShowing(R.id.tv_playing_cx) == listOf(0) }

        // the history, newest first; a word searched again moves to the top without a duplicate
        box.performClick()
        // Two words have been searched so far: the tag word and the typed word.
        waitUntil("the history") { history.childCount == 2 }
        assertEquals(listOf("晚风", "夏天"), history.texts(R.id.tv_history))
        // Tapping a history row puts its word in the box and moves it to the front of the stored
        // words at once, before the view redraws.
        history.getChildAt(1).performClick()
        assertEquals("夏天", box.text.toString())
        assertEquals(listOf("夏天", "晚风"), history.words())
        waitUntil("夏天's results again") { results.adapter is CXRingListAdapter && results.childCount > 0 }
        (tags.getChildAt(2) as TextView).performClick()
        (tags.getChildAt(1) as TextView).performClick()
        // Tapping tag 2 and then tag 1 adds 钢琴 and moves 晚风 back to the front. Three distinct
        // words remain, with no duplicate 晚风.
        assertEquals(listOf("晚风", "钢琴", "夏天"), history.words())
        box.performClick()
        // The rows redraw only after the box is clicked, so the wait is for 晚风 on top.
        waitUntil("the history redrawn") { history.texts(R.id.tv_history).firstOrNull() == "晚风" }

        // shown again when the app opens anew
        val again = openRing()
        again.findViewById<EditText>(R.id.ring_r).performClick()
        val shown = again.list(R.id.re_ring_ssls)
        waitUntil("the kept history") { shown.childCount > 0 }
        // The kept words come back in the same newest-first order.
        assertEquals(listOf("晚风", "钢琴", "夏天"), shown.words())
        assertEquals("晚风", shown.texts(R.id.tv_history).first())
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.ll_no_search_history).visibility)
    }
}
