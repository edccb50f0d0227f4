package com.xw.callshow.supershow.model

/**
 * One saved calculator result. Stored as Gson JSON by CXBasicHistoryUtils and
 * CXScienceHistoryUtils; id is unique within its history.
 *
 * @param type always 1 for a result saved by "="
 * @param formula the formula line as shown at that moment, e.g. "12+3="
 * @param result the input line as shown at that moment, e.g. "15"
 * @param time System.currentTimeMillis() of the save
 * @param isSelected ticked in the history popup's edit mode
 */
data class CXHistory(
    var type: Int = 1,
    var id: Int = 0,
    var formula: String = "",
    var result: String = "",
    var time: Long = 0L,
    var isSelected: Boolean? = false
)
