/*
 * Keeps the science calculator's history as a Gson-encoded JSON array under its own MmkvUtil key,
 * separate from the basic calculator's key. Each read rebuilds the list from that string, and each
 * write replaces it whole. An empty string means no entries.
 */
package com.xw.callshow.supershow.ui.calculator

import android.text.TextUtils
import com.google.gson.Gson
import com.xw.callshow.supershow.model.CXHistory
import com.xw.callshow.supershow.util.MmkvUtil

object CXScienceHistoryUtils {

    private const val HISTORY_MANAGER = "science_history_manager"


    fun getHistoryList(): MutableList<CXHistory> {
        val historyList = MmkvUtil.getString(HISTORY_MANAGER)
        // TextUtils.isEmpty is true for both null and empty strings, and a fresh ArrayList is
        // returned so callers can add to it.
        return if (TextUtils.isEmpty(historyList)) {
            arrayListOf()
        } else {
            // 将JSON字符串反序列化为List<CXHistory>对象
            Gson().fromJson(
                historyList, object : com.google.gson.reflect.TypeToken<List<CXHistory>>() {}.type
            ) as
                    MutableList<CXHistory>
        }
    }

    fun setHistoryList(list: List<CXHistory>) {
        // Writes are skipped for an empty list, leaving the previous JSON in place; callers that
        // want an empty history call clearHistory.
        if (list.isEmpty()) return
        val json = Gson().toJson(list)
        MmkvUtil.set(HISTORY_MANAGER, json)
    }


    fun insertHistory(history: CXHistory) {
        val historyList = getHistoryList()
        // Removing all same-id entries first keeps ids unique and puts the new record last: with
        // [a, b] and a new b, the result is [a, new b].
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
            var newBean: CXHistory? = null
            for (item in historyList) {
                if (item.id == bean.id) {
                    newBean = item
                }
            }
            if (newBean != null) {
                historyList.remove(newBean)
            }
            // An emptied list is written as an empty string because setHistoryList would ignore
            // it.
            if (historyList.size > 0) {
                setHistoryList(historyList)
            } else {
                MmkvUtil.set(HISTORY_MANAGER, "")
            }
            return true
        } catch (e: Exception) {
            // Any exception while reading, decoding or writing is turned into false.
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
