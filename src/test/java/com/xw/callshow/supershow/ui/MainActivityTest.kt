/*
 * Checks MainActivity's tab switching: one tab fragment visible at a time, the tab view selected,
 * and each fragment created once. It also checks that the OPEN_TAB extra chooses the start tab.
 */
package com.xw.callshow.supershow.ui

import android.content.Intent
import android.widget.TextView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.calculator.CalculatorFragment
import com.xw.callshow.supershow.ui.commemorate.CommemorateFragment
import com.xw.callshow.supershow.ui.home.CTHomeFragment
import com.xw.callshow.supershow.ui.ring.RingCXFragment
import com.xw.callshow.supershow.util.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val tabTags = setOf("home", "commemorate", "ring", "calculator")

    /**
     * Tab fragments that are currently not hidden; the tests expect exactly one.
     */
    private fun visible(activity: MainActivity) =
        activity.supportFragmentManager.fragments.filter { it.tag in tabTags && !it.isHidden }

    @Test
    fun startsOnHomeAndOpensEachTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(visible(activity).single() is CTHomeFragment)

        // Ends on home, so the first fragment is hidden and shown again rather than rebuilt.
        val tabs = listOf(
            R.id.tab_commemorate to CommemorateFragment::class.java,
            R.id.tab_ring to RingCXFragment::class.java,
            R.id.tab_calculator to CalculatorFragment::class.java,
            R.id.tab_home to CTHomeFragment::class.java
        )
        for ((tab, type) in tabs) {
            activity.findViewById<TextView>(tab).performClick()
            // Lets the fragment transaction run before the visibility check.
            ShadowLooper.idleMainLooper()
            val shown = visible(activity).single()
            assertEquals(type, shown.javaClass)
            // The clicked tab's view also becomes selected.
            assertTrue(activity.findViewById<TextView>(tab).isSelected)
        }
        // each tab made once, then hidden and shown again
        assertEquals(4, activity.supportFragmentManager.fragments.count { it.tag in tabTags })
    }

    @Test
    fun openTabExtraPicksTheCommemorateTab() {
        // Config.TAB_ALARM selects the commemorate tab, not home.
        val intent = Intent().putExtra(Config.OPEN_TAB, Config.TAB_ALARM)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertTrue(visible(activity).single() is CommemorateFragment)
        // The tab bar follows the extra too, leaving home unselected.
        assertFalse(activity.findViewById<TextView>(R.id.tab_home).isSelected)
    }
}
