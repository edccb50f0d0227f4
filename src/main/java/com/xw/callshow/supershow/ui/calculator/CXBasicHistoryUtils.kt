/*
 * Stores the basic calculator's history as one JSON array, written with Gson under a single
 * MmkvUtil key. Each operation loads the whole list, changes it in memory and writes the whole
 * list back. An empty stored string stands for no history and reads back as a new empty list.
 */
package com.xw.callshow.supershow.ui.calculator

import android.text.TextUtils
import com.google.gson.Gson
import com.xw.callshow.supershow.model.CXHistory
import com.xw.callshow.supershow.util.MmkvUtil

object CXBasicHistoryUtils {


    private const val HISTORY_MANAGER = "basic_history_manager"


    fun getHistoryList(): MutableList<CXHistory> {
        val historyList = MmkvUtil.getString(HISTORY_MANAGER)
        return if (TextUtils.isEmpty(historyList)) {
            arrayListOf()
        } else {
            Gson().fromJson(
                historyList, object : com.google.gson.reflect.TypeToken<List<CXHistory>>() {}.type
            ) as
                    MutableList<CXHistory>
        }
    }

    fun setHistoryList(list: List<CXHistory>) {
        // An empty list is ignored and the old value stays stored, so deleteHistory and
        // clearHistory write an empty string themselves to clear the key.
        if (list.isEmpty()) return
        val json = Gson().toJson(list)
        MmkvUtil.set(HISTORY_MANAGER, json)
    }


    fun insertHistory(history: CXHistory) {
        val historyList = getHistoryList()
        // Drops every entry whose id matches before appending, so re-inserting id 3 into [1, 3, 5]
        // yields [1, 5, 3].
        val iterator = historyList.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().id == history.id) {
                iterator.remove()
            }
        }
        historyList.add(history)
        setHistoryList(historyList)
    }

    fun deleteHistory(bean: CXHistory): Boolean {
        try {
            val historyList = getHistoryList()
            // Only the last match is kept, so one call removes at most one entry even when several
            // share the id.
            var newBean: CXHistory? = null
            for (item in historyList) {
                if (item.id == bean.id) {
                    newBean = item
                }
            }
            if (newBean != null) {
                historyList.remove(newBean)
            }
            // setHistoryList would skip an empty list, so the last deletion has to clear the key
            // directly.
            if (historyList.size > 0) {
                setHistoryList(historyList)
            } else {
                MmkvUtil.set(HISTORY_MANAGER, "")
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }


    fun clearHistory() {
        MmkvUtil.set(HISTORY_MANAGER, "")
    }


    fun findHistoryById(id: String): CXHistory? {
        var currentModel: CXHistory? = null;
        val historyList = getHistoryList()
        if (historyList.size > 0) {
            historyList.forEach { item ->
                if (TextUtils.equals(id, item.id.toString())) {
                    currentModel = item
                }

            }
        }

        return currentModel;
    }

}
