/*
 * Stores the user's birthdays as one Gson JSON array under a single MmkvUtil key. Every change
 * reads the whole list, edits it by id in memory and writes it all back. Entries are matched only
 * by id, and nothing is cached between calls.
 */
package com.xw.callshow.supershow.util

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xw.callshow.supershow.ui.commemorate.birthday.bean.Birthday

/**
 * Birthdays kept as one JSON list in MmkvUtil, oldest first. Every read gives new objects.
 */
object BirthdayUtils {

    private const val BIRTHDAY_MANAGER = "birthday_manager"

    /**
     * An absent or empty stored string gives a new empty list.
     */
    fun getBirthdayList(): ArrayList<Birthday> {
        val json = MmkvUtil.getString(BIRTHDAY_MANAGER)
        return if (TextUtils.isEmpty(json)) {
            arrayListOf()
        } else {
            Gson().fromJson(json, object : TypeToken<ArrayList<Birthday>>() {}.type)
        }
    }

    private fun setBirthdayList(list: List<Birthday>) {
        // An empty list is written as the empty string, which getBirthdayList turns back into an
        // empty list without parsing.
        MmkvUtil.set(BIRTHDAY_MANAGER, if (list.isEmpty()) "" else Gson().toJson(list))
    }

    /**
     * Drops every entry with this id, then appends, so an edited birthday replaces its old entry
     * and ends up last.
     */
    fun insertBirthday(birthday: Birthday) {
        val list = getBirthdayList()
        list.removeAll { it.id == birthday.id }
        list.add(birthday)
        setBirthdayList(list)
    }

    /**
     * Removes the entries with this id.
     */
    fun deleteBirthdayList(birthday: Birthday) {
        val list = getBirthdayList()
        list.removeAll { it.id == birthday.id }
        setBirthdayList(list)
    }
}
