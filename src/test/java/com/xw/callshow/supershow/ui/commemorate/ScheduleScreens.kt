/*
 * Helpers for the schedule tests, which click with performClick and only drain the main looper
 * instead of advancing the clock. follow and followFromApp take the next intent started from an
 * activity or from the application, assert its class, then build and set up that activity, so each
 * test checks where a tap led. texts, day and schedule produce the strings, Calendar values and
 * Schedule values those tests compare against.
 */
package com.xw.callshow.supershow.ui.commemorate

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.MainActivity
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.RemindSettingBean
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.Schedule
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar

/** Shared steps of the schedule tests: the app's way in, following started screens, test schedules. */
object ScheduleScreens {

    /** MainActivity as the launcher starts it, switched to the commemorate tab by its tab button. */
    fun openCommemorateTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The looper is drained without letting time pass, unlike
        // CommemorateScreens.openCommemorateTab.
        main.findViewById<View>(R.id.tab_commemorate).performClick()
        ShadowLooper.idleMainLooper()
        return main
    }

    /** Starts the activity [from] just started, as the system would, and checks it is of [cls]. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        // Fails at once, showing both class names, if the tap led somewhere else.
        assertEquals(cls.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    fun <T : Activity> followFromApp(cls: Class<T>): T {
        // For screens started through the application context. Those intents are queued on the
        // application's shadow rather than on an activity's.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /** Texts of the shown TextViews with one of [ids], in screen order. */
    fun texts(view: View, vararg ids: Int): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            // Hidden views and everything under them are skipped. The walk is depth-first, each
            // parent before its children, which gives the order as laid out.
            if (!v.isShown) return
            if (v is TextView && v.id in ids) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    /** The calendar day [daysAhead] from today at [hour]:[minute]. */
    fun day(daysAhead: Int, hour: Int, minute: Int): Calendar = Calendar.getInstance().apply {
        // Seconds and milliseconds are zeroed so values compare at minute precision. A negative
        // daysAhead moves into the past, and Calendar carries any month or year change.
        add(Calendar.DATE, daysAhead)
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    /** A schedule as AddScheduleFragment saves it, beginning at [begin], with no end. */
    fun schedule(
        id: Int, content: String, begin: Calendar, reminds: List<RemindSettingBean> = listOf(RemindSettingBean(2, 0)),
        repeat: Int = 0, days: Int = -1, category: String = ""
    ): Schedule {
        // The month is stored one-based. The third Schedule argument is the begin time in minutes
        // of the day: 9:30 gives 9 * 60 + 30 = 570.
        val y = begin.get(Calendar.YEAR)
        val m = begin.get(Calendar.MONTH) + 1
        val d = begin.get(Calendar.DAY_OF_MONTH)
        val h = begin.get(Calendar.HOUR_OF_DAY)
        val min = begin.get(Calendar.MINUTE)
        // An empty category passes -1 in the slot before it, otherwise 3. reminds is copied into a
        // new mutable list.
        return Schedule(
            "${y}年${m}月${d}日", id, h * 60 + min, days, content, y, m, d, h, min,
            0, 0, 0, 0, 0, reminds.toMutableList(), repeat, if (category.isEmpty()) -1 else 3, category, ""
        )
    }
}
