/*
 * Arms a birthday clock and a commemoration day clock and fires each through the alarm shadow. It
 * then sends one broadcast for a birthday id that was never stored and checks the notifications
 * posted.
 */
package com.xw.callshow.supershow.receiver

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.xw.callshow.supershow.ui.commemorate.birthday.bean.Birthday
import com.xw.callshow.supershow.ui.commemorate.commemoration.bean.CommemorationDay
import com.xw.callshow.supershow.util.BirthdayUtils
import com.xw.callshow.supershow.util.CommemorationDayUtils
import com.xw.callshow.supershow.util.Config
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AlarmReceiverBirthdayTest {

    @Test
    fun birthdayAndCommemorationDayClocksPostNotificationsNamingThem() {
        val app = RuntimeEnvironment.getApplication()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Fires the PendingIntent of the alarm the shadow reports next, then idles the main looper
        // so the receiver's work runs before the next step.
        fun ring() { // the armed clock goes off
            alarms.nextScheduledAlarm!!.operation!!.send()
            ShadowLooper.idleMainLooper()
        }
        val birthday = Birthday(4, "小明", 2000, 2, 5, arrayListOf(3))
        BirthdayUtils.insertBirthday(birthday)
        val day = CommemorationDay(7, "结婚纪念日", 2010, 5, 20, arrayListOf(0))
        CommemorationDayUtils.insertCommemorationDay(day)

        // With 3 here the text reads 3天后; with 0 below it reads 今天.
        Config.setupBirthdayClock(birthday, 3, 60)
        ring()
        Config.setupCommemorationDayClock(day, 0, 60)
        ring()
        // a deleted birthday's clock shows nothing
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java).putExtra(Config.BIRTHDAY_ID, 5).putExtra(Config.BIRTHDAY_STATE, 1))
        // Runs the id 5 broadcast; only id 4 was ever inserted.
        ShadowLooper.idleMainLooper()

        // A set of title and text pairs ignores posting order; exactly two pairs means the id 5
        // broadcast added none.
        val posted = notifications.allNotifications.map {
            it.extras.getString(Notification.EXTRA_TITLE) to it.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
        }.toSet()
        assertEquals(setOf("生日提醒" to "3天后是小明的生日", "纪念日提醒" to "今天是结婚纪念日"), posted)
    }
}
