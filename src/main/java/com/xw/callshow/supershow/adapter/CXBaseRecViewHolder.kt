/*
 * A RecyclerView view holder that requires a non-null view.
 */
package com.xw.callshow.supershow.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class CXBaseRecViewHolder(view: View?) : RecyclerView.ViewHolder(
    view!!
)
