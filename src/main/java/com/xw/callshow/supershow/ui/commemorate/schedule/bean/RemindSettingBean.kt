package com.xw.callshow.supershow.ui.commemorate.schedule.bean

import java.io.Serializable

/**
 * One reminder of a schedule. type: 1 none (data -1), 2 on time (0), 3 to 8 a fixed lead time in
 * minutes (5, 10, 30, 60, 1440, 4320), 9 custom: data is the amount and customType its unit
 * (1 minutes, 2 hours, 3 days). Serializable because ReminderSettingActivity returns the list as
 * an Intent extra.
 */
class RemindSettingBean(
    var type: Int,
    var data: Int,
    var customType: Int = 0
) : Serializable
