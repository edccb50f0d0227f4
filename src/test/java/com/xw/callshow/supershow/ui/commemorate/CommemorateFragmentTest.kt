/*
 * Checks the commemorate tab's navigation for schedules, birthdays and commemoration days. It also
 * checks that adding and editing entries keeps each list intact. Screens are reached through
 * CommemorateScreens: taps pass virtual time, and each started activity is built from the intent
 * the previous screen left behind. The first test only inspects intents and the AddActivity that
 * opens. The second saves records and reads them back through ScheduleUtils, BirthdayUtils and
 * CommemorationDayUtils.
 */
package com.xw.callshow.supershow.ui.commemorate

import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.commemorate.add.AddActivity
import com.xw.callshow.supershow.ui.commemorate.add.AddBirthdayFragment
import com.xw.callshow.supershow.ui.commemorate.add.AddCommemorationDayFragment
import com.xw.callshow.supershow.ui.commemorate.add.AddScheduleFragment
import com.xw.callshow.supershow.ui.commemorate.birthday.BirthdayActivity
import com.xw.callshow.supershow.ui.commemorate.commemoration.CommemorationDayActivity
import com.xw.callshow.supershow.ui.commemorate.schedule.ScheduleActivity
import com.xw.callshow.supershow.util.BirthdayUtils
import com.xw.callshow.supershow.util.CommemorationDayUtils
import com.xw.callshow.supershow.util.ScheduleUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.xw.callshow.supershow.ui.commemorate.CommemorateScreens.follow
import com.xw.callshow.supershow.ui.commemorate.CommemorateScreens.grantStorage
import com.xw.callshow.supershow.ui.commemorate.CommemorateScreens.openCommemorateTab
import com.xw.callshow.supershow.ui.commemorate.CommemorateScreens.tap

@RunWith(RobolectricTestRunner::class)
class CommemorateFragmentTest {

    @Test
    fun rowsMoreAndAddLinksOpenTheirScreens() {
        val main = openCommemorateTab()
        val lists = listOf(
            R.id.ll_rc to ScheduleActivity::class.java, R.id.tv_rc_more to ScheduleActivity::class.java,
            R.id.ll_sr to BirthdayActivity::class.java, R.id.tv_sr_more to BirthdayActivity::class.java,
            R.id.ll_jnr to CommemorationDayActivity::class.java, R.id.tv_jnr_more to CommemorationDayActivity::class.java
        )
        // nextStartedActivity takes the oldest intent off the queue, so each tap is matched with
        // the screen it started.
        for ((link, screen) in lists) {
            tap(main.findViewById(link))
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }

        val adds = listOf(
            Triple(R.id.tv_rc_add, R.id.add_schedule, AddScheduleFragment::class.java) to "添加日程",
            Triple(R.id.tv_sr_add, R.id.add_birthday, AddBirthdayFragment::class.java) to "创建生日",
            Triple(R.id.tv_jnr_add, R.id.add_commemoration_day, AddCommemorationDayFragment::class.java) to "创建纪念日"
        )
        // Each add link must open AddActivity with its own radio button checked, its own title and
        // exactly one added, visible fragment. single fails if none or several are visible.
        for ((add, title) in adds) {
            val screen = follow<AddActivity>(main, main.findViewById(add.first)).get()
            assertTrue(screen.findViewById<RadioButton>(add.second).isChecked)
            assertEquals(title, screen.findViewById<TextView>(R.id.tv_title).text.toString())
            assertEquals(add.third, screen.supportFragmentManager.fragments.single { it.isAdded && !it.isHidden }.javaClass)
        }
    }

    @Test
    fun aNewEntryAfterAnEditKeepsEveryOtherEntry() {
        grantStorage()
        val main = openCommemorateTab()
        // A and B added from the tab, A edited as its list screen starts the edit, then C added
        fun check(addLink: Int, input: Int, editA: () -> Unit, names: () -> List<String>) {
            fun save(add: AddActivity, name: String) {
                add.findViewById<EditText>(input).setText(name)
                tap(add.findViewById(R.id.tv_right_title))
            }
            // Each save builds a fresh AddActivity from the intent the tab started, then presses
            // the save key in the title bar.
            save(follow<AddActivity>(main, main.findViewById(addLink)).get(), "A")
            save(follow<AddActivity>(main, main.findViewById(addLink)).get(), "B")
            editA()
            // editA only starts the activity through main, so the screen is built here from the
            // intent it left.
            save(Robolectric.buildActivity(AddActivity::class.java, shadowOf(main).nextStartedActivity).setup().get(), "A2")
            save(follow<AddActivity>(main, main.findViewById(addLink)).get(), "C")
            // The list is sorted because the stored order is not under test. Seeing A2 in place of
            // A, with B kept and C added, shows that neither the edit nor the later add overwrote
            // another record.
            assertEquals(listOf("A2", "B", "C"), names().sorted())
        }
        check(R.id.tv_rc_add, R.id.add_schedule_edit,
            { AddActivity.actionStartSchedule(main, 0, ScheduleUtils.getScheduleList().single { it.content == "A" }) },
            { ScheduleUtils.getScheduleList().map { it.content } })
        check(R.id.tv_sr_add, R.id.add_birthday_input_name,
            { AddActivity.actionStartBirthday(main, 1, BirthdayUtils.getBirthdayList().single { it.nickName == "A" }) },
            { BirthdayUtils.getBirthdayList().map { it.nickName } })
        check(R.id.tv_jnr_add, R.id.add_commemoration_day_input_nickname,
            { AddActivity.actionStartCommemorationDay(main, 2, CommemorationDayUtils.getCommemorationDayList().single { it.nickName == "A" }) },
            { CommemorationDayUtils.getCommemorationDayList().map { it.nickName } })
    }
}
