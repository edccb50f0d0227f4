/*
 * Binds the history popup's saved results to rows. The popup owns the list and the edit flag: it
 * calls setCanEdit and refills the list, then notifies the adapter. Each row's check box flips the
 * item's isSelected and reports the id to the listener.
 */
package com.xw.callshow.supershow.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.model.CXHistory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Rows of the history popup: formula, result and time of each saved result. The list is the
 * popup's own and is refilled in place by it.
 */
class CXHistoryAdapter(
    private val activity: Activity,
    private val list: ArrayList<CXHistory>
) : RecyclerView.Adapter<CXHistoryAdapter.ViewHolder>() {

    /** The popup passes false while it is in edit mode: the row check boxes show then. */
    private var canEdit = true
    private var onCheckBoxClickListener: OnCheckBoxClickListener? = null
    /**
     * Worked case: a time of 0 millis formats in the default time zone, which gives "1970-01-01
     * 08:00" in UTC+8.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    interface OnCheckBoxClickListener {
        fun onItemClick(id: Int, cbItem: CheckBox)
    }

    fun setCanEdit(canEdit: Boolean) {
        this.canEdit = canEdit
    }

    fun setOnCheckBoxClickListener(listener: OnCheckBoxClickListener) {
        onCheckBoxClickListener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cbItem: CheckBox = itemView.findViewById(R.id.cb_item)
        val tvFormula: TextView = itemView.findViewById(R.id.tv_formula)
        val tvResult: TextView = itemView.findViewById(R.id.tv_result)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.cx_item_history, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list is shared with the popup, so changing it without a notify call leaves stale
        // rows.
        val history = list[position]
        holder.tvFormula.text = history.formula
        holder.tvResult.text = history.result
        holder.tvTime.text = timeFormat.format(Date(history.time))
        // Note the inverted flag: true, the default, hides the boxes.
        holder.cbItem.visibility = if (canEdit) View.GONE else View.VISIBLE
        // isSelected is nullable; null counts as unchecked.
        holder.cbItem.isChecked = history.isSelected == true
        // The item is toggled first, so the listener can count the selection from the list.
        holder.cbItem.setOnClickListener {
            // null toggles to true, the same as false.
            history.isSelected = history.isSelected != true
            holder.cbItem.isChecked = history.isSelected == true
            // Receives the box as well, so the listener can change its state.
            onCheckBoxClickListener?.onItemClick(history.id, holder.cbItem)
        }
    }

    override fun getItemCount(): Int = list.size
}
