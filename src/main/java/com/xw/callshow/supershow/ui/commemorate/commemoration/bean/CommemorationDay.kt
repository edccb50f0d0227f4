/*
 * Data holder for one commemoration day that also orders itself by how soon its next anniversary
 * falls. It uses DateUtils on its stored solar date.
 */
package com.xw.callshow.supershow.ui.commemorate.commemoration.bean

import com.xw.callshow.supershow.util.DateUtils

/**
 * One commemoration day. mYear, mMonth (1-based) and mDay are always the solar date, also when
 * isLunar is set. days holds the reminder lead days (0, 1, 3, 7). Stored as JSON by
 * CommemorationDayUtils.
 */
class CommemorationDay(
    var id: Int,
    var nickName: String,
    var mYear: Int,
    var mMonth: Int,
    var mDay: Int,
    var days: ArrayList<Int>
) : Comparable<CommemorationDay> {

    // 是否是农历
    var isLunar: Boolean = false

    /**
     * List screen state only (selected for deletion, check box shown); not stored, so a fresh
     * list from CommemorationDayUtils starts with both false.
     */
    @Transient
    var isSelected: Boolean = false

    @Transient
    var iShowed: Boolean = false

    /**
     * Natural order: the day whose next anniversary comes first (fewest days from today, 0 =
     * today) comes first; equal counts keep id order.
     */
    override fun compareTo(other: CommemorationDay): Int {
        // The date string is built unpadded, as "2024-3-5", and isLunar plays no part. Both day
        // counts are recomputed on every comparison, so a sort calls DateUtils twice per compared
        // pair.
        val days = DateUtils.getBirthDay("$mYear-$mMonth-$mDay")
        val otherDays = DateUtils.getBirthDay("${other.mYear}-${other.mMonth}-${other.mDay}")
        // The id is only the tiebreak, so two days with the same count never compare as equal
        // unless their ids match.
        return if (days != otherDays) days.compareTo(otherDays) else id.compareTo(other.id)
    }
}
