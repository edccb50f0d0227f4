/*
 * Shows category choices as checkable tiles, each with an icon above its text. The first position
 * always gets a muted style and is never checked. Any other tile is checked only when its id
 * matches the value set through setCategoryId.
 */
package com.xw.callshow.supershow.adapter

import android.annotation.SuppressLint
import android.widget.CheckBox

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.CategorySettingBean

import com.chad.library.adapter.base.BaseQuickAdapter


class CXCategorySettingAdapter : BaseQuickAdapter<CategorySettingBean, BaseViewHolder>(R.layout.category_setting_item) {

    /**
     * The default of -1 leaves every tile unchecked unless some item has an id of -1.
     */
    private var categoryId = -1

    fun setCategoryId(categoryId: Int) {
        this.categoryId = categoryId
    }

    @SuppressLint("UseCompatLoadingForDrawables", "ResourceType")
    override fun convert(holder: BaseViewHolder, item: CategorySettingBean) {
        val myCheckBox = holder.getView<CheckBox>(R.id.myCheckBox)
        val drawable = context.getDrawable(item.imageString)

         // setCompoundDrawables draws nothing without bounds, so the bounds are sized to the
         // drawable's minimum dimensions here.
         drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        myCheckBox.setCompoundDrawables(null, drawable, null, null)
        myCheckBox.text = item.data

        // Both branches set the background, text color and checked state, so a recycled view
        // carries no styling over from its previous position.
        if (holder.adapterPosition == 0) {
            myCheckBox.setBackgroundResource(R.drawable.category_setting_item_bg2)
            myCheckBox.setTextColor(context.resources.getColor(R.color.c_949fad, null))
            myCheckBox.isChecked = false
        } else {
            myCheckBox.setBackgroundResource(R.drawable.category_setting_item_bg)
            myCheckBox.setTextColor(context.resources.getColor(R.color.comm_text_main, null))
            myCheckBox.isChecked = categoryId == item.id
        }

    }

}
