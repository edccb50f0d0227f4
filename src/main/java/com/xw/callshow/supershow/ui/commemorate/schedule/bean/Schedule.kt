/*
 * Flat data record of one schedule with no logic. Every begin and end part is its own Int field,
 * so callers build dates and labels from the parts.
 */
package com.xw.callshow.supershow.ui.commemorate.schedule.bean

/**
 * One schedule as AddScheduleFragment saves it and ScheduleUtils stores it (Gson JSON).
 * date is the unpadded "2024年3月5日" grouping key; months are 1-based; timeInMinutes is the begin
 * time of day in minutes (14:30 is 870); days is the weekday bit mask of Config, or
 * Config.TODAY_BIT / TOMORROW_BIT; an end of all zeros means no end; repeatSetting is 0 none,
 * 1 daily, 2 weekly, 3 monthly, 4 yearly, 5 lunar monthly, 6 lunar yearly; categoryString "" is
 * uncategorized. iSign marks the schedule done, and Config.scheduleNextSchedule sets no clock for it.
 */
class Schedule(
    var date: String,
    var id: Int,
    var timeInMinutes: Int,
    var days: Int,
    var content: String,
    var beginYear: Int,
    var beginMonth: Int,
    var beginDay: Int,
    var beginHour: Int,
    var beginMinute: Int,
    var endYear: Int,
    var endMonth: Int,
    var enDay: Int,
    var endHour: Int,
    var endMinute: Int,
    var remindList: MutableList<RemindSettingBean>?,
    var repeatSetting: Int,
    var categoryId: Int,
    var categoryString: String,
    var remarksString: String
) {
    var iSign: Boolean = false
}
