/*
 * Walks the 本地视频 flow through a denied, then granted, storage request. Denial brings up the
 * warning dialog and its settings link. After granting, the list shows only the video file and can
 * set it as the call show.
 */
package com.xw.callshow.supershow.phonecall

import android.Manifest
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.Settings
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import callshow.server.StubServer
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.api.CXCoomonCXRetrofitClient
import com.xw.callshow.supershow.dialog.CXPermissionWarningDialog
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocalVideoListCXActivityTest {

    @Before
    fun startServer() {
        // Port 0 lets StubServer take any free port; the port it returns forms the base URL.
        CXCoomonCXRetrofitClient.serverUrl = "http://127.0.0.1:${StubServer.start(0)}/"
    }

    @After
    fun stopServer() = StubServer.stop()

    @Test
    fun localVideoDeniedThenGrantedIsListedAndSet() {
        val movies = File(Environment.getExternalStorageDirectory(), "Movies").apply { mkdirs() }
        val clip = File(movies, "clip.mp4").apply { writeText("video") }
        // A non-video file beside the clip, which the list must leave out.
        File(movies, "note.txt").writeText("not a video")
        val main = openApp()
        val local = main.home.findViewById<TextView>(R.id.tv_local_video)

        // storage refused: the warning, whose 去设置 opens this app's details page
        local.performClick()
        val request = shadowOf(main).lastRequestedPermission
        // Answers the last permission request by hand, denying every permission it asked for.
        main.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        )
        waitUntil("the warning") { ShadowDialog.getLatestDialog() is CXPermissionWarningDialog }
        // Drains every started activity; the list screen must not be among them while storage is
        // refused.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        assertFalse(started.any { it.component?.className == LocalVideoListCXActivity::class.java.name })
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_permission_setting).performClick()
        val settings = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The details page must name this app through a package: URI.
        assertEquals("package:" + main.packageName, settings.dataString)

        // granted there: 本地视频 lists the video files on the storage
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Moves the clock a second past the first tap before tapping again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        local.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(LocalVideoListCXActivity::class.java.name, intent.component!!.className)
        // The list screen is built from the intent the home tap started.
        val screen = Robolectric.buildActivity(LocalVideoListCXActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rcv_local_video)
        // Waits for at least one row before reading texts.
        waitUntil("the local list") { list.childCount > 0 }
        assertEquals(listOf("clip.mp4"), list.texts(R.id.tv_local_name))
        assertEquals(listOf("设为来电秀"), list.texts(R.id.tv_local_set))

        // set as the call show
        list.getChildAt(0).performClick()
        (ShadowDialog.getLatestDialog() as CXToShowDialog).findViewById<TextView>(R.id.custom_call_dialog_sure).performClick()
        // The row tap opened CXToShowDialog, and its confirm button led to CXSetTingShowDialog,
        // which is read here.
        val result = ShadowDialog.getLatestDialog() as CXSetTingShowDialog
        assertEquals("尊享奇妙来电", result.findViewById<TextView>(R.id.tv_status).text.toString())
        // The stored path is the clip's own path, not a copy.
        assertEquals(clip.path, MmkvUtil.getString(VideoListCXActivity.CALL_SHOW_VIDEO_PATH))
        // The row's label changes from 设为来电秀 to 使用中 once the choice is saved.
        waitUntil("the 使用中 mark") { list.texts(R.id.tv_local_set) == listOf("使用中") }
    }
}
