package com.xw.callshow.supershow.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.xw.callshow.supershow.ui.MainActivity
import com.xw.callshow.supershow.util.BirthdayUtils
import com.xw.callshow.supershow.util.CommemorationDayUtils
import com.xw.callshow.supershow.util.Config
import com.xw.callshow.supershow.util.ScheduleUtils

/**
 * Receives every clock Config sets. A schedule's clock opens MainActivity with Config.SCHEDULE_ID,
 * which shows CXScheduleRemindDialog for it (a receiver cannot show a dialog), and arms the
 * schedule's next reminder or repeat; a birthday's or commemoration day's clock posts a
 * notification naming it, its state being the days left.
 */
class AlarmReceiver : BroadcastReceiver() {

    companion object {
        private const val CHANNEL_ID = "commemorate_remind"
    }

    override fun onReceive(context: Context, intent: Intent) {
        when {
            intent.hasExtra(Config.SCHEDULE_ID) -> onSchedule(context, intent.getIntExtra(Config.SCHEDULE_ID, 0))
            intent.hasExtra(Config.BIRTHDAY_ID) -> onBirthday(
                context,
                intent.getIntExtra(Config.BIRTHDAY_ID, 0),
                intent.getIntExtra(Config.BIRTHDAY_STATE, 0)
            )
            intent.hasExtra(Config.COMMEMORATION_DAY_ID) -> onCommemorationDay(
                context,
                intent.getIntExtra(Config.COMMEMORATION_DAY_ID, 0),
                intent.getIntExtra(Config.COMMEMORATION_DAY_STATE, 0)
            )
        }
    }

    /**
     * A deleted schedule, or one whose reminders are switched off (iSign), shows nothing.
     */
    private fun onSchedule(context: Context, scheduleId: Int) {
        val schedule = ScheduleUtils.getScheduleList().firstOrNull { it.id == scheduleId } ?: return
        if (schedule.iSign) {
            return
        }
        val show = Intent(context, MainActivity::class.java)
        show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        show.putExtra(Config.OPEN_TAB, Config.TAB_ALARM)
        show.putExtra(Config.SCHEDULE_ID, scheduleId)
        context.startActivity(show)
        Config.scheduleNextSchedule(schedule)
    }

    private fun onBirthday(context: Context, birthdayId: Int, state: Int) {
        val birthday = BirthdayUtils.getBirthdayList().firstOrNull { it.id == birthdayId } ?: return
        val text = if (state <= 0) {
            "今天是${birthday.nickName}的生日"
        } else {
            "${state}天后是${birthday.nickName}的生日"
        }
        notify(context, Config.BIRTHDAY_ID, birthdayId, "生日提醒", text)
    }

    private fun onCommemorationDay(context: Context, dayId: Int, state: Int) {
        val day = CommemorationDayUtils.getCommemorationDayList().firstOrNull { it.id == dayId } ?: return
        val text = if (state <= 0) {
            "今天是${day.nickName}"
        } else {
            "${state}天后是${day.nickName}"
        }
        notify(context, Config.COMMEMORATION_DAY_ID, dayId, "纪念日提醒", text)
    }

    /**
     * Tapping the notification opens the commemorate tab.
     */
    private fun notify(context: Context, tag: String, id: Int, title: String, text: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "纪念日提醒", NotificationManager.IMPORTANCE_HIGH))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(Config.getOpenAlarmTabIntent())
            .setAutoCancel(true)
            .build()
        manager.notify(tag, id, notification)
    }
}
