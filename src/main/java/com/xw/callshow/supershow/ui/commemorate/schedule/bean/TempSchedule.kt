package com.xw.callshow.supershow.ui.commemorate.schedule.bean

/**
 * The schedules of one date, as ScheduleActivity groups them for CXScheduleAdapter.
 */
class TempSchedule(
    var date: String,
    var tempScheduleBeanList: ArrayList<Schedule>
)
