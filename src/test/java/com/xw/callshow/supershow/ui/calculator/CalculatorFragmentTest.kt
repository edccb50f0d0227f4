/*
 * Runs the calculator tab inside a fully set up MainActivity under Robolectric and presses keys by
 * their visible labels, so layout, fragments and presenters are exercised together. Each press
 * idles the main looper, so posted work finishes before the next key. Assertions then read the
 * display text, the clipboard, sound pool plays, the two history stores, dialogs, toasts and
 * fragment visibility. The activity and controller fields are shared between the helpers.
 * openCalculator either builds a new activity or recreates the current one, and every test reaches
 * the calculator through it.
 */
package com.xw.callshow.supershow.ui.calculator

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.dialog.CXAngleChangeDialog
import com.xw.callshow.supershow.dialog.CXCapitalDialog
import com.xw.callshow.supershow.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The calculator tab as MainActivity hosts it: keys are pressed by the labels the user sees. */
@RunWith(RobolectricTestRunner::class)
class CalculatorFragmentTest {

    private lateinit var activity: MainActivity
    private lateinit var controller: ActivityController<MainActivity>

    /**
     * recreate needs a controller set by an earlier call in the same test. The looper is idled
     * after the tab click so the fragment transaction has committed before the fragment is looked
     * up by its tag.
     */
    private fun openCalculator(recreate: Boolean = false): CalculatorFragment {
        controller = if (recreate) controller.recreate()
        else Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        activity.findViewById<TextView>(R.id.tab_calculator).performClick()
        ShadowLooper.idleMainLooper()
        return activity.supportFragmentManager.findFragmentByTag("calculator") as CalculatorFragment
    }

    /** The key showing this label: the view with it, or the one around it that takes the tap. */
    private fun key(root: View, label: String, view: View = root): View? {
        // Searches depth-first. A TextView whose whole text equals label matches, and the walk
        // climbs its parents to the first view with a click listener, stopping at root. A matching
        // label with no tappable ancestor inside root does not count, and the search moves on. The
        // first match in child order wins, so labels must be unique within root.
        if (view is TextView && view.text.toString() == label) {
            var v: View = view
            while (!v.hasOnClickListeners() && v !== root) v = v.parent as View
            if (v.hasOnClickListeners()) return v
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) key(root, label, view.getChildAt(i))?.let { return it }
        return null
    }

    /** Taps each key, labels separated by blanks. */
    private fun press(root: View, keys: String) {
        // A missing label fails with its name rather than with a null pointer. Idling after each
        // tap lets work posted by the click settle before the next key.
        for (label in keys.split(" ")) {
            (key(root, label) ?: throw AssertionError("no key $label")).performClick()
            ShadowLooper.idleMainLooper()
        }
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /**
     * Reads the first item of the primary clip, and fails if nothing has been copied yet.
     */
    private fun clip() = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun basicCalculatorComputesReadsAloudEditsCopiesAndShowsCapitals() {
        // The basic calculator is shown first, so its fragment exists without a tab switch. The
        // keys work out as 3 × 100 ÷ 4 = 75, then 50% is taken as 0.5, giving 74.5 rather than
        // half of 75.
        val basic = openCalculator().basicCalcFragment!!.requireView()
        press(basic, "( 1 . 5 + 1 . 5 ) × 1 0 0 ÷ 4 - 5 0 % =")
        assertEquals("(1.5+1.5)×100÷4-50%=", text(basic, R.id.tv_ca_formula))
        assertEquals("74.5", text(basic, R.id.et_ca_input))
        // read aloud as 柒拾肆.5, one character every 500 ms
        val pool = shadowOf(CXSoundVibrationTool.mSoundPool)
        // Drops the plays recorded so far, so the checks below see only what happens from here on.
        pool.clearPlayed()
        // 600 ms of virtual time is enough for the first sound but not for the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(pool.wasResourcePlayed(R.raw.voice_7))
        assertFalse(pool.wasResourcePlayed(R.raw.voice_10))
        // Three more seconds are enough for the four remaining sounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        for (raw in intArrayOf(R.raw.voice_10, R.raw.voice_4, R.raw.voice_16, R.raw.voice_5)) {
            assertTrue(pool.wasResourcePlayed(raw))
        }
        // Pressing = again on the shown result leaves the history at a single entry.
        press(basic, "=")
        assertEquals(listOf("74.5"), CXBasicHistoryUtils.getHistoryList().map { it.result })

        // ← removes the last digit typed.
        press(basic, "1 2 3 ←")
        assertEquals("12", text(basic, R.id.et_ca_input))
        press(basic, "复制")
        assertEquals("12", clip())
        // After AC the display is empty, yet copying puts "0" on the clipboard.
        press(basic, "AC 复制")
        assertEquals("", text(basic, R.id.et_ca_input))
        assertEquals("0", clip())

        // The capital key opens CXCapitalDialog with the display value. Once an operator is on the
        // display, the same key shows a toast instead.
        press(basic, "1 2 3 4 大写")
        val dialog = ShadowDialog.getLatestDialog() as CXCapitalDialog
        assertEquals("壹仟贰佰叁拾肆元整", text(dialog.window!!.decorView, R.id.tv_result))
        press(basic, "+ 大写")
        assertEquals("不是数字格式！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun scienceCalculatorKeysFollowTheAngleModeAndTheGuideShowsUntilFinished() {
        val calc = openCalculator()
        // The first switch to the science calculator lays a guide over the activity content as a
        // second child. "下一步" keeps it there and "知道了" detaches it.
        press(calc.requireView(), "科学")
        val science = calc.scienceCalcFragment!!.requireView()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        assertEquals(2, content.childCount)
        val guide = content.getChildAt(1)
        press(guide, "下一步")
        assertEquals(2, content.childCount)
        press(guide, "知道了")
        assertNull(guide.parent)

        // sin and ²√x each open a bracket: ")" closes the first and "=" closes the second. The
        // result is sin 30° = 0.5, plus 2² = 4, minus 5! = 120, plus √9 = 3, which gives -112.5.
        press(science, "sin 3 0 ) + 2 x² - 5 n! + ²√x 9 =")
        assertEquals("sin(30)+2²-5!+²√(9)=", text(science, R.id.tv_ca_formula))
        assertEquals("-112.5", text(science, R.id.et_ca_input))
        // The angle key shows the current mode. After one tap it reads "弧度制", and cos π is taken
        // in radians. Tapping it again returns to degrees.
        press(science, "角度制")
        assertEquals("已切换到弧度制", ShadowToast.getTextOfLatestToast())
        press(science, "cos π =")
        assertEquals("-1", text(science, R.id.et_ca_input))
        press(science, "弧度制 tan⁻¹ 1 =")
        assertEquals("45", text(science, R.id.et_ca_input))

        // A long press on the same key opens the mode dialog instead of toggling the mode.
        science.findViewById<View>(R.id.calc_btn_angle).performLongClick()
        assertTrue(ShadowDialog.getLatestDialog() is CXAngleChangeDialog)

        // a finished guide does not come back on the next start
        press(openCalculator().requireView(), "科学")
        assertEquals(1, activity.findViewById<ViewGroup>(android.R.id.content).childCount)
    }

    @Test
    fun historyListsNewestFirstDeletesSelectedOrAllAfterConfirmAndKeepsTheTwoApart() {
        val calc = openCalculator()
        val basic = calc.basicCalcFragment!!.requireView()
        // The second 3 is typed after a result, so it starts a new entry. The basic history gets
        // 1+2=3 and 3+4=7, while 5×6=30 goes to the science history.
        press(basic, "1 + 2 = 3 + 4 =")
        press(calc.requireView(), "科学")
        press(calc.scienceCalcFragment!!.requireView(), "5 × 6 =")
        press(calc.requireView(), "基础")

        press(basic, "历史")
        // The history opens as a PopupWindow, fetched through the application shadow. The looper
        // is idled before rows are read so the RecyclerView has laid them out.
        val popup = shadowOf(activity.application).latestPopupWindow.contentView
        val rows = popup.findViewById<RecyclerView>(R.id.rcv_history)
        // results reads the rows each time it is called, so it reflects later deletions.
        fun results() = (0 until rows.childCount).map { text(rows.getChildAt(it), R.id.tv_result) }
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("7", "3"), results())
        assertEquals("3+4=", text(rows.getChildAt(0), R.id.tv_formula))

        // Edit mode shows the select-all bar. Ticking the top row, the 7, selects one item.
        press(popup, "编辑")
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.rl_select_all).visibility)
        rows.getChildAt(0).findViewById<CheckBox>(R.id.cb_item).performClick()
        assertEquals("已选择1项", text(popup, R.id.tv_select_num))
        // Delete asks for confirmation first, and cancelling keeps both records.
        press(popup, "删除")
        val confirm = ShadowDialog.getLatestDialog() as CXDeleteHistoryDialog
        press(confirm.window!!.decorView, "取消")
        assertEquals(2, CXBasicHistoryUtils.getHistoryList().size)
        press(popup, "删除")
        // This second "删除" is the confirm key inside the dialog, searched for only within the
        // dialog's window.
        press(ShadowDialog.getLatestDialog().window!!.decorView, "删除")
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("3"), results())
        assertEquals(listOf("3"), CXBasicHistoryUtils.getHistoryList().map { it.result })

        // cb_all selects every remaining row, here just the 3. Deleting it empties the basic
        // history and leaves the science record untouched.
        popup.findViewById<CheckBox>(R.id.cb_all).performClick()
        assertEquals("已选择1项", text(popup, R.id.tv_select_num))
        press(popup, "删除")
        press(ShadowDialog.getLatestDialog().window!!.decorView, "删除")
        assertTrue(CXBasicHistoryUtils.getHistoryList().isEmpty())
        assertEquals(listOf("5×6=" to "30"), CXScienceHistoryUtils.getHistoryList().map { it.formula to it.result })

        shadowOf(activity.application).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // The science tab reads its own history: one row, the 30.
        press(calc.requireView(), "科学")
        press(calc.scienceCalcFragment!!.requireView(), "历史")
        val sciencePopup = shadowOf(activity.application).latestPopupWindow.contentView
        ShadowLooper.idleMainLooper()
        val scienceRows = sciencePopup.findViewById<RecyclerView>(R.id.rcv_history)
        assertEquals(1, scienceRows.childCount)
        assertEquals("30", text(scienceRows.getChildAt(0), R.id.tv_result))
    }

    @Test
    fun basicAndScienceTabsSwitchAndTheConfigPicksTheFirst() {
        val calc = openCalculator()
        val tabs = calc.requireView()
        val basic = calc.basicCalcFragment!!
        // Only the basic calculator is created at first. The science one is made on the first
        // switch.
        assertTrue(tabs.findViewById<View>(R.id.tv_basic).isSelected)
        assertNull(calc.scienceCalcFragment)
        // The 8 shows that switching hides fragments rather than replacing them: the same basic
        // instance still displays it afterwards.
        press(basic.requireView(), "8")
        press(tabs, "科学")
        val science = calc.scienceCalcFragment!!
        assertTrue(science.isVisible && basic.isHidden)
        assertTrue(tabs.findViewById<View>(R.id.tv_science).isSelected)
        assertFalse(tabs.findViewById<View>(R.id.tv_basic).isSelected)
        press(tabs, "基础")
        assertTrue(basic.isVisible && science.isHidden)
        assertSame(basic, calc.basicCalcFragment)
        assertEquals("8", text(basic.requireView(), R.id.et_ca_input))

        // commit writes synchronously, so the next openCalculator already reads science_mode. It
        // starts in science mode without ever creating the basic calculator.
        activity.getSharedPreferences("cx_source_config", Context.MODE_PRIVATE).edit()
            .putBoolean("science_mode", true).commit()
        val next = openCalculator()
        assertTrue(next.scienceCalcFragment!!.isVisible)
        assertNull(next.basicCalcFragment)
        assertTrue(next.requireView().findViewById<View>(R.id.tv_science).isSelected)
    }

    @Test
    fun capitalDialogReadsAnAmountEndingInAPointAsTheWholeNumber() {
        openCalculator()
        CXCapitalDialog(activity, "12.").show()
        assertEquals("壹拾贰元整", text(ShadowDialog.getLatestDialog().window!!.decorView, R.id.tv_result))
    }

    @Test
    fun recreatedCalculatorTakesUpItsRestoredChildrenWhoseKeysStillWork() {
        // Switching before recreating puts both calculators in the fragment manager, so the
        // restored activity has two children to take up.
        press(openCalculator().requireView(), "科学")
        val calc = openCalculator(recreate = true)
        press(calc.requireView(), "科学")
        // Both calculators live in the activity's fragment manager. Finding exactly one of each
        // means the restored instances were reused and no new ones were added beside them.
        val children = activity.supportFragmentManager.fragments
        assertEquals(1, children.count { it is CXBasicCalcFragment })
        assertEquals(1, children.count { it is JPScienceCalcFragment })
        assertTrue(calc.basicCalcFragment!!.isHidden && calc.scienceCalcFragment!!.isVisible)
        val science = calc.scienceCalcFragment!!.requireView()
        // sin(30) + 2² = 0.5 + 4 = 4.5, which shows the restored science fragment still computes
        // from its keys.
        press(science, "sin 3 0 ) + 2 x² =")
        assertEquals("sin(30)+2²=", text(science, R.id.tv_ca_formula))
        assertEquals("4.5", text(science, R.id.et_ca_input))
    }
}
