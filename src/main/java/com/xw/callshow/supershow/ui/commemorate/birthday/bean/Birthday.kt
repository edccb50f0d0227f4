/*
 * Plain data holder for one birthday. The constructor fields and the isLunar and isGoneYear flags
 * are serialized, while Gson skips the @Transient fields.
 */
package com.xw.callshow.supershow.ui.commemorate.birthday.bean

/**
 * One birthday. mYear, mMonth (1-based) and mDay are always the solar date, also when isLunar is
 * set; the lunar text is worked out for display only. days holds the reminder lead days (0, 1, 3,
 * 7). Stored as JSON by BirthdayUtils.
 */
class Birthday(
    var id: Int,
    var nickName: String,
    var mYear: Int,
    var mMonth: Int,
    var mDay: Int,
    var days: ArrayList<Int>
) {

    // 是否是农历
    var isLunar: Boolean = false

    // 是否隐藏年份
    var isGoneYear: Boolean = false

    /**
     * List screen state only (selected for deletion, check box shown); not stored, so a fresh
     * list from BirthdayUtils starts with both false.
     */
    @Transient
    var isSelected: Boolean = false

    @Transient
    var iShowed: Boolean = false
}
