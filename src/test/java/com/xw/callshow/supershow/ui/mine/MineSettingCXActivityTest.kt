/*
 * Robolectric tests of the settings screen opened from the home tab: clearing cached media through
 * a confirmation dialog, sending feedback, and checking for an update. Each test points
 * CXCoomonCXRetrofitClient at a local StubServer before it runs and stops the server afterwards.
 * Stopping the server in the middle of a test is how the failure paths are reached. openSettings
 * follows the real navigation and reuses the intent MainActivity started. click lets looper time
 * pass before each tap, and waitFor polls for answers that arrive from network threads.
 */
package com.xw.callshow.supershow.ui.mine

import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import callshow.media.download.cache.util.MediaCacheUtil
import callshow.server.StubServer
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.api.CXCoomonCXRetrofitClient
import com.xw.callshow.supershow.dialog.CXDeleteCacheDialog
import com.xw.callshow.supershow.ui.MainActivity
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineSettingCXActivityTest {

    @Before
    fun startServer() {
        // The port comes from StubServer.start(0). The base URL is set before any activity is
        // built, so requests made during startup already go to it.
        CXCoomonCXRetrofitClient.serverUrl = "http://127.0.0.1:${StubServer.start(0)}/"
    }

    @After
    fun stopServer() = StubServer.stop()

    /** Home tab → settings key → the started intent, opened as the app opens it. */
    private fun openSettings(): MineSettingCXActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ImageView>(R.id.iv_home_set).performClick()
        // This is the intent the tap on iv_home_set started. It is consumed here and checked to
        // target MineSettingCXActivity before it launches the screen.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MineSettingCXActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MineSettingCXActivity::class.java, intent).setup().get()
    }

    /** Clicks after the 500 ms repeat guard of RxUtils.doubleClick. */
    private fun click(view: View) {
        // Idling 600 ms of looper time before the tap keeps a tap that follows a previous one
        // outside the 500 ms window. Idling afterwards runs whatever the click posted.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        view.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // Each round sleeps and then idles. The condition is asserted once more after the loop, so
        // a condition met right at the deadline still passes.
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(condition())
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun clearCacheDeletesVideosAndRingsOnlyWhenConfirmed() {
        // The files sit under the external storage root joined with the video and ring cache
        // directories, which is where clearing is expected to delete them.
        val root = Environment.getExternalStorageDirectory().path
        val files = listOf(File(root + MediaCacheUtil.VIDEO_DIR, "a.mp4"), File(root + MediaCacheUtil.RING_DIR, "b.aac"))
        files.forEach { it.parentFile!!.mkdirs(); it.writeText("x") }
        val activity = openSettings()
        val row = activity.findViewById<View>(R.id.mine_setting_ll_clear_cache)

        // The cancel button and the close icon must each dismiss the dialog and leave both files
        // in place. Every round opens a fresh dialog from the row.
        for (leave in listOf(R.id.dialog_delete_cache_cancel_btn, R.id.dialog_delete_cache_close_iv)) {
            click(row)
            val dialog = ShadowDialog.getLatestDialog() as CXDeleteCacheDialog
            click(dialog.findViewById(leave))
            assertFalse(dialog.isShowing)
            assertTrue(files.all { it.exists() })
        }

        // Only the sure button deletes. Afterwards neither file exists and a toast reports the
        // cleared cache.
        click(row)
        val dialog = ShadowDialog.getLatestDialog() as CXDeleteCacheDialog
        click(dialog.findViewById(R.id.dialog_delete_cache_sure_btn))
        assertFalse(dialog.isShowing)
        assertTrue(files.none { it.exists() })
        assertEquals("缓存已清除", toast())
    }

    @Test
    fun feedbackIsSentAndTheOutcomeTold() {
        val activity = openSettings()
        val text = activity.findViewById<EditText>(R.id.mine_setting_et_feedback)
        val send = activity.findViewById<TextView>(R.id.mine_setting_tv_feedback_send)

        // With the box empty nothing is sent, and a toast asks for content.
        click(send)
        assertEquals("请输入反馈内容", toast())

        text.setText("铃声太少")
        click(send)
        // Sending finishes asynchronously, so the success toast is polled for. After that the
        // server holds exactly the one sent text and the box has been emptied.
        waitFor { toast() == "反馈已提交，感谢您的反馈" }
        assertEquals(listOf("铃声太少"), StubServer.feedbackContents())
        assertEquals("", text.text.toString())

        // With the server stopped the send fails. The toast begins with the failure prefix, and
        // the typed text stays in the box so it can be sent again.
        StubServer.stop()
        text.setText("再来一条")
        click(send)
        waitFor { toast().toString().startsWith("反馈提交失败：") }
        assertEquals("再来一条", text.text.toString())
    }

    @Test
    fun checkUpdateSendsTheAppVersionAndShowsTheAnswer() {
        val activity = openSettings()
        val row = activity.findViewById<View>(R.id.mine_setting_ll_check_update)
        val result = activity.findViewById<TextView>(R.id.mine_setting_tv_update_result)
        assertEquals("当前版本 v1.0.0", activity.findViewById<TextView>(R.id.mine_setting_tv_version).text.toString())

        // the app is version 1, the server stand-in's latest is 2 (1.1.0)
        click(row)
        // The result label starts empty, so any text means the answer has arrived. With the app's
        // version older than the server's latest, it announces v1.1.0.
        waitFor { result.text.isNotEmpty() }
        assertEquals("发现新版本 v1.1.0：修复已知问题，优化来电秀设置", result.text.toString())

        // Raising the shadow package's longVersionCode to 2 makes the app as new as the server's
        // latest, so the same request now reports that no update exists.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).longVersionCode = 2
        click(row)
        waitFor { result.text.toString() == "已是最新版本" }

        // Without a server the label shows the failure text, and a toast carries the error after
        // the same prefix.
        StubServer.stop()
        click(row)
        waitFor { result.text.toString() == "检查更新失败" }
        assertTrue(toast().toString().startsWith("检查更新失败："))
    }
}
