/*
 * Covers setting a server video from the home grid as the call show, and MediaCacheUtil's naming,
 * existence checks and already-downloaded path. Storage permissions are granted before each test,
 * so no request dialog appears.
 */
package com.xw.callshow.supershow.phonecall

import android.Manifest
import android.os.Environment
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import callshow.media.download.cache.util.DownloadInfo
import callshow.media.download.cache.util.DownloadListener
import callshow.media.download.cache.util.MediaCacheUtil
import callshow.server.StubServer
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.api.CXCoomonCXRetrofitClient
import com.xw.callshow.supershow.dialog.CXSetTingShowDialog
import com.xw.callshow.supershow.dialog.CXToShowDialog
import com.xw.callshow.supershow.ui.home.home
import com.xw.callshow.supershow.ui.home.openApp
import com.xw.callshow.supershow.ui.home.texts
import com.xw.callshow.supershow.ui.home.waitUntil
import com.xw.callshow.supershow.util.MmkvUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoListCXActivityTest {

    @Before
    fun startServer() {
        // Port 0 gives a free port; storage is granted up front so the flows never stop at a
        // permission request.
        CXCoomonCXRetrofitClient.serverUrl = "http://127.0.0.1:${StubServer.start(0)}/"
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @After
    fun stopServer() = StubServer.stop()

    @Test
    fun setGridVideoAsCallShow() {
        val main = openApp()
        val grid = main.home.findViewById<RecyclerView>(R.id.rcv_video)
        // Needs at least two children because the second tile, index 1, is tapped.
        waitUntil("the grid") { grid.childCount > 1 }
        grid.getChildAt(1).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(VideoListCXActivity::class.java.name, intent.component!!.className)

        // Builds the detail screen from the intent the grid tile started.
        val screen = Robolectric.buildActivity(VideoListCXActivity::class.java, intent).setup().get()
        assertEquals("热门来电 10", screen.findViewById<TextView>(R.id.tv_video_name).text.toString())
        // The preview's path ends in the media path of that item.
        assertTrue(shadowOf(screen.findViewById<VideoView>(R.id.video_view)).videoPath.endsWith("/media/video/v318630010.mp4"))
        screen.findViewById<TextView>(R.id.tv_set_call_show).performClick()
        val ask = ShadowDialog.getLatestDialog() as CXToShowDialog
        ask.findViewById<TextView>(R.id.custom_call_dialog_sure).performClick()
        // The result dialog may appear later than the confirm tap, so it is awaited.
        waitUntil("the result") { ShadowDialog.getLatestDialog() is CXSetTingShowDialog }
        val result = ShadowDialog.getLatestDialog()
        assertEquals("尊享奇妙来电", result.findViewById<TextView>(R.id.tv_status).text.toString())

        // downloaded into VIDEO_DIR and kept as the choice
        val files = File(Environment.getExternalStorageDirectory(), "callshow/video").listFiles()!!.filter { it.name.endsWith(".mp4") }
        // single() also requires exactly one .mp4 in the folder; its length must be 16 * 1024 =
        // 16384 bytes.
        assertEquals(16 * 1024L, files.single().length())
        assertEquals(files.single().path, MmkvUtil.getString(VideoListCXActivity.CALL_SHOW_VIDEO_PATH))
        // Both the local file path and the source URL are stored.
        assertTrue(MmkvUtil.getString(VideoListCXActivity.CALL_SHOW_VIDEO_URL).endsWith("/media/video/v318630010.mp4"))

        // back on the home grid only the chosen video carries 使用中
        waitUntil("the mark") { grid.getChildAt(1).findViewById<View>(R.id.tv_video_using).visibility == View.VISIBLE }
        // Collects the index of every tile showing 使用中; only index 1 may appear.
        val marked = (0 until grid.childCount).filter { grid.getChildAt(it).findViewById<View>(R.id.tv_video_using).visibility == View.VISIBLE }
        assertEquals(listOf(1), marked)
        // Tile 1 keeps its title, so the mark sits on the same item.
        assertEquals("热门来电 10", grid.texts(R.id.tv_video_title)[1])
    }

    @Test
    fun mediaCacheNamesAndAlreadyDownloaded() {
        val url = "http://127.0.0.1/media/video/v1.mp4"
        val md5 = "b665114ac3a04632de928acbf3be26d0" // md5(url + "com.xw.callshow.supershow")
        val storage = Environment.getExternalStorageDirectory().path
        // Video and audio share one md5 name, with .mp4 under callshow/video and .aac under
        // callshow/Ring.
        assertEquals("$storage/callshow/video/$md5.mp4", MediaCacheUtil.getVideoPath(url))
        assertEquals("$storage/callshow/Ring/$md5.aac", MediaCacheUtil.getAudioPath(url))
        val info = MediaCacheUtil.createVideoInfo(url)
        // info.dir keeps a trailing slash, and info.name is just the file name.
        assertEquals(listOf("$md5.mp4", "$storage/callshow/video/", md5, url), listOf(info.name, info.dir, info.md5, info.url))
        assertEquals(MediaCacheUtil.getAudioPath(url), MediaCacheUtil.createAudioInfo(url).path)
        assertFalse(MediaCacheUtil.isVideoExists(url))
        // null is accepted and answers false.
        assertFalse(MediaCacheUtil.isVideoExists(null))
        // An empty URL yields no info at all.
        assertNull(MediaCacheUtil.createVideoInfo(""))

        // a file already there answers onAlreadyDownload at once and nothing is fetched
        val events = mutableListOf<String>()
        val listener = object : DownloadListener {
            override fun onAlreadyDownload() { events.add("already") }
            override fun onSuccess(info: DownloadInfo) { events.add("success") }
            override fun onFailed(info: DownloadInfo, error: Exception) { events.add("failed") }
        }
        // An empty URL returns null without calling the listener, as the later events check
        // confirms.
        assertNull(MediaCacheUtil.downloadVideo("", listener))
        // Writes a file where the video would be cached, creating callshow/video first.
        File(MediaCacheUtil.getVideoPath(url)).apply { parentFile!!.mkdirs() }.writeText("video")
        assertTrue(MediaCacheUtil.isVideoExists(url))
        assertNull(MediaCacheUtil.downloadVideo(url, listener))
        // Only onAlreadyDownload fired, once, and before downloadVideo returned.
        assertEquals(listOf("already"), events)
        // The file keeps its five-character content, so nothing overwrote it.
        assertEquals("video", File(MediaCacheUtil.getVideoPath(url)).readText())
    }
}
