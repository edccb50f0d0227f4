/*
 * Stores commemoration days as one Gson JSON array under its own MmkvUtil key, in the same read,
 * edit and write-back way as BirthdayUtils. Entries are told apart by id alone, and an insert with
 * an existing id moves that entry to the end.
 */
package com.xw.callshow.supershow.util

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xw.callshow.supershow.ui.commemorate.commemoration.bean.CommemorationDay

/**
 * Commemoration days kept as one JSON list in MmkvUtil, oldest first. Every read gives new
 * objects.
 */
object CommemorationDayUtils {

    private const val COMMEMORATION_DAY_MANAGER = "commemoration_day_manager"

    /**
     * An absent or empty stored string gives a new empty list.
     */
    fun getCommemorationDayList(): ArrayList<CommemorationDay> {
        val json = MmkvUtil.getString(COMMEMORATION_DAY_MANAGER)
        return if (TextUtils.isEmpty(json)) {
            arrayListOf()
        } else {
            Gson().fromJson(json, object : TypeToken<ArrayList<CommemorationDay>>() {}.type)
        }
    }

    private fun setCommemorationDayList(list: List<CommemorationDay>) {
        // An empty list becomes the empty string, so the key reads back as an empty list and never
        // as "[]".
        MmkvUtil.set(COMMEMORATION_DAY_MANAGER, if (list.isEmpty()) "" else Gson().toJson(list))
    }

    /**
     * Drops every entry with this id, then appends, so an edited day replaces its old entry.
     */
    fun insertCommemorationDay(commemorationDay: CommemorationDay) {
        val list = getCommemorationDayList()
        list.removeAll { it.id == commemorationDay.id }
        list.add(commemorationDay)
        setCommemorationDayList(list)
    }

    /**
     * Removes the entries with this id.
     */
    fun deleteCommemorationDayList(commemorationDay: CommemorationDay) {
        val list = getCommemorationDayList()
        // Several entries with the same id are all removed. An unknown id leaves the stored list
        // as it was, though it is still rewritten.
        list.removeAll { it.id == commemorationDay.id }
        setCommemorationDayList(list)
    }
}
