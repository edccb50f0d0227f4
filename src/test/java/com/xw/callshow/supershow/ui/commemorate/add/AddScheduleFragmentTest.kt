package com.xw.callshow.supershow.ui.commemorate.add

import android.Manifest
import android.view.View
import android.widget.EditText
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.dialog.CXAddSignOutDialog
import com.xw.callshow.supershow.ui.commemorate.ScheduleScreens.follow
import com.xw.callshow.supershow.ui.commemorate.ScheduleScreens.openCommemorateTab
import com.xw.callshow.supershow.util.ScheduleUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AddScheduleFragmentTest {

    @Test
    fun addsAScheduleFromTheCommemorateTab() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = openCommemorateTab()
        main.findViewById<View>(R.id.tv_rc_add).performClick()
        val add = follow(main, AddActivity::class.java)
        val save = add.findViewById<View>(R.id.tv_right_title)

        save.performClick()
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(ScheduleUtils.getScheduleList().isEmpty())

        add.findViewById<EditText>(R.id.add_schedule_edit).setText("交房租")
        add.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is CXAddSignOutDialog && dialog.isShowing)
        dialog.findViewById<View>(R.id.add_sign_out_cancel).performClick()
        assertFalse(add.isFinishing)

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // past the repeat-click guard
        save.performClick()
        val stored = ScheduleUtils.getScheduleList().single()
        val today = Calendar.getInstance()
        assertEquals("交房租", stored.content)
        assertEquals(1, stored.id)
        assertEquals("${today.get(Calendar.YEAR)}年${today.get(Calendar.MONTH) + 1}月${today.get(Calendar.DAY_OF_MONTH)}日", stored.date)
        assertEquals(2, stored.remindList!!.single().type)
        assertTrue(add.isFinishing)
    }
}
