/*
 * Keeps two independent lists, schedules and custom categories, each as a Gson JSON array under
 * its own MmkvUtil key. Every operation reads the whole list, edits it by id and writes it all
 * back. Insert moves a matching entry to the end, while update keeps its place and never adds.
 */
package com.xw.callshow.supershow.util

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.CategorySettingBean
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.Schedule

/**
 * Stores the schedules and the custom categories as Gson JSON lists in MmkvUtil, in the order they
 * were added. Every get returns a fresh list.
 */
object ScheduleUtils {

    private const val SCHEDULE_MANAGER = "schedule_list_manager"
    private const val CATEGORY_MANAGER = "category_list_manager"

    fun getScheduleList(): ArrayList<Schedule> {
        val scheduleList = MmkvUtil.getString(SCHEDULE_MANAGER)
        return if (TextUtils.isEmpty(scheduleList)) {
            arrayListOf()
        } else {
            Gson().fromJson(scheduleList, object : TypeToken<ArrayList<Schedule>>() {}.type)
        }
    }

    private fun setScheduleList(list: List<Schedule>) {
        // An empty list is stored as the empty string, which reads back as an empty list.
        MmkvUtil.set(SCHEDULE_MANAGER, if (list.isEmpty()) "" else Gson().toJson(list))
    }

    /**
     * Drops any stored schedule with the same id, then appends, so saving an edit replaces it.
     */
    fun insertSchedule(schedule: Schedule) {
        val scheduleList = getScheduleList()
        // Example: with stored ids [1, 2, 3], inserting id 2 gives [1, 3, 2].
        scheduleList.removeAll { it.id == schedule.id }
        scheduleList.add(schedule)
        setScheduleList(scheduleList)
    }

    /**
     * Replaces the stored schedule with the same id in its place; nothing happens when there is
     * none.
     */
    fun updateSchedule(schedule: Schedule) {
        val scheduleList = getScheduleList()
        val index = scheduleList.indexOfFirst { it.id == schedule.id }
        if (index >= 0) {
            // Example: with stored ids [1, 2, 3], updating id 2 keeps [1, 2, 3], and updating id 4
            // writes nothing.
            scheduleList[index] = schedule
            setScheduleList(scheduleList)
        }
    }

    fun deleteScheduleList(schedule: Schedule) {
        val scheduleList = getScheduleList()
        // Every entry with this id is removed; an unknown id still rewrites the list unchanged.
        scheduleList.removeAll { it.id == schedule.id }
        setScheduleList(scheduleList)
    }

    /**
     * The custom categories only; the built-in ones are never stored.
     */
    fun getCategoryList(): ArrayList<CategorySettingBean> {
        val categoryList = MmkvUtil.getString(CATEGORY_MANAGER)
        return if (TextUtils.isEmpty(categoryList)) {
            arrayListOf()
        } else {
            // Parsed into CategorySettingBean objects; a stored string that is not such an array
            // makes Gson throw.
            Gson().fromJson(categoryList, object : TypeToken<ArrayList<CategorySettingBean>>() {}.type)
        }
    }

    private fun setCategoryList(list: List<CategorySettingBean>) {
        MmkvUtil.set(CATEGORY_MANAGER, if (list.isEmpty()) "" else Gson().toJson(list))
    }

    fun insertCategory(category: CategorySettingBean) {
        val categoryList = getCategoryList()
        // Same id rule as insertSchedule: an existing category with this id is moved to the end.
        categoryList.removeAll { it.id == category.id }
        categoryList.add(category)
        setCategoryList(categoryList)
    }

    /**
     * Renames in place, so the categories keep their order (their ids are their positions).
     */
    fun updateCategory(category: CategorySettingBean) {
        val categoryList = getCategoryList()
        val index = categoryList.indexOfFirst { it.id == category.id }
        if (index >= 0) {
            categoryList[index] = category
            setCategoryList(categoryList)
        }
    }

    fun getCategoryWithId(id: Int): CategorySettingBean? {
        // Reads the whole list on each call and returns null when no category has this id.
        return getCategoryList().firstOrNull { it.id == id }
    }
}
