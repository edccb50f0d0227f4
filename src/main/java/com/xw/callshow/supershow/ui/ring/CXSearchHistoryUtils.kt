/*
 * Keeps the ring tab's search words as one JSON string in MmkvUtil under a fixed key. historyList
 * decodes a new list on every read, and insertHistory reads, edits and writes the whole list back.
 * The store is therefore the only shared state, and every change rewrites it in full.
 */
package com.xw.callshow.supershow.ui.ring

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xw.callshow.supershow.util.MmkvUtil

/**
 * The ring tab's search history: a Gson JSON list of search words in MmkvUtil, oldest first; the
 * screen shows it reversed, newest first.
 */
class CXSearchHistoryUtils {

    /**
     * A fresh list read from the store on every call, so callers may change it freely.
     */
    val historyList: MutableList<String>
        get() {
            val json = MmkvUtil.getString(HISTORY_MANAGER)
            return if (TextUtils.isEmpty(json)) {
                arrayListOf()
            } else {
                Gson().fromJson(json, object : TypeToken<List<String>>() {}.type) as MutableList<String>
            }
        }

    /**
     * Drops every earlier entry equal to content and puts content last, as the newest.
     */
    fun insertHistory(content: String) {
        val list = historyList
        // With a stored [x, y, x] and content x, this leaves [y], and the add then gives [y, x].
        list.removeAll { it == content }
        list.add(content)
        MmkvUtil.set(HISTORY_MANAGER, Gson().toJson(list))
    }

    companion object {
        private const val HISTORY_MANAGER = "ring_search_history"
    }
}
