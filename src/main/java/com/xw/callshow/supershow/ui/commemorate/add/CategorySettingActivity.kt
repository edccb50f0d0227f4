/*
 * Lets the user pick a schedule category from a three-column grid of six built-in entries plus
 * custom ones loaded through ScheduleUtils, then hands the pick back to the calling activity.
 * actionStart stores the current id and text in companion fields before launching the screen. Taps
 * on the grid update those fields and the adapter's highlight. Position 0 opens a dialog that adds
 * a custom category, and a long press on a custom entry opens an edit dialog that saves the change
 * and rebuilds the list. Saving asks for confirmation, then returns the companion values as the
 * result.
 */
package com.xw.callshow.supershow.ui.commemorate.add

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.common.library.dialog.util.DialogUtils
import org.greenrobot.eventbus.EventBus
import com.xw.callshow.supershow.R
import com.xw.callshow.supershow.adapter.CXCategorySettingAdapter
import com.xw.callshow.supershow.dialog.CXCustomCategoryDialog
import com.xw.callshow.supershow.dialog.CXUpdateCategoryDialog
import com.xw.callshow.supershow.ui.base.BaseCXActivity
import com.xw.callshow.supershow.ui.commemorate.schedule.bean.CategorySettingBean
import com.xw.callshow.supershow.util.RxUtils
import com.xw.callshow.supershow.util.ScheduleUtils
import com.xw.callshow.supershow.util.StatusBarUtil

class CategorySettingActivity : BaseCXActivity(){

    private var categorySettingAdapter :CXCategorySettingAdapter = CXCategorySettingAdapter();
    private var categorySettingList : MutableList<CategorySettingBean> = mutableListOf();
    private var customCategoryDialog : CXCustomCategoryDialog? = null
    private var updateCategoryDialog : CXUpdateCategoryDialog? = null
    companion object{
        /**
         * The selection is kept in companion fields rather than sent as intent extras; initView,
         * the click handlers and SaveClick all read and write those same fields.
         */
        fun actionStart(activity: Activity, requestCode : Int, categoryId : Int , category : String ){
            this.categoryId = categoryId
            this.categoryString = category
            val intent = Intent(activity,CategorySettingActivity::class.java)
            activity.startActivityForResult(intent,requestCode)
        }
        /**
         * Holds a list position, not a database key: the click handlers assign the tapped
         * position, and -1 means nothing is selected yet.
         */
        private var categoryId = -1//选中的id
        private var categoryString = ""
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_category_setting
    }

    @SuppressLint("SetTextI18n" , "UseCompatLoadingForDrawables")
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this@CategorySettingActivity, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this@CategorySettingActivity, true)
        findViewById<TextView>(R.id.tv_title).text = "类别"
        findViewById<TextView>(R.id.tv_right_title).text = " 保存 "
        findViewById<TextView>(R.id.tv_right_title).setTextColor(this.resources.getColor(R.color.green_99B8A0,null))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v: View? -> finish() }
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_right_title), SaveClick(this@CategorySettingActivity))

        findViewById<RecyclerView>(R.id.category_setting_recycler).layoutManager = GridLayoutManager(this@CategorySettingActivity,3)
        findViewById<RecyclerView>(R.id.category_setting_recycler).adapter = categorySettingAdapter
        // Tells the adapter which position to draw as selected; the click handlers repeat this
        // after every change of categoryId.
        categorySettingAdapter.setCategoryId(categoryId)

        // Position 0 is the "自定义" entry that initData adds first, so tapping it adds a category
        // instead of selecting one.
        categorySettingAdapter.setOnItemClickListener { adapter, view, position ->
            if (position == 0){
                // The count includes the six built-in entries, so adding still works at size 20
                // and stops at 21 entries, which is 15 custom categories.
                if (categorySettingList.size > 20){
                    Toast.makeText(this@CategorySettingActivity,"自定义已达上限", Toast.LENGTH_SHORT).show()
                }else{
                    customCategoryDialog = CXCustomCategoryDialog(this@CategorySettingActivity)
                    customCategoryDialog?.setOnSelectButtonListener(object : CXCustomCategoryDialog.OnSelectButtonListener{
                        override fun sure(category: String) {
                            // The new id is the current list size, which is the position the entry
                            // takes once appended. For example, 6 built-ins plus 2 custom entries
                            // gives id 8. This matches the rule that categoryId equals the
                            // position.
                            val categorySetting = CategorySettingBean(categorySettingList.size,R.drawable.diy_icon,category)
                            // The category is persisted first and then appended to the local list,
                            // so the grid updates without reloading from storage.
                            ScheduleUtils.insertCategory(categorySetting)
                            categorySettingList.add(categorySetting)
                            categorySettingAdapter.setList(categorySettingList)
                        }
                    })
                    customCategoryDialog?.show()
                    categorySettingAdapter.notifyItemChanged(0)
                }
            }else{
                // For the built-in entries the position also equals the bean's id.
                categoryId = position
                categoryString = categorySettingAdapter.data[position].data
                categorySettingAdapter.setCategoryId(categoryId)
                categorySettingAdapter.notifyDataSetChanged()
            }
        }
        // Positions 0 to 5 are the built-in entries, so only custom categories can be edited. The
        // lambda always returns false.
        categorySettingAdapter.setOnItemLongClickListener { adapter, view, position ->
            if (position > 5) {
                updateCategoryDialog = CXUpdateCategoryDialog(this@CategorySettingActivity,categorySettingAdapter.data[position])
                updateCategoryDialog?.setOnSelectButtonListener(object : CXUpdateCategoryDialog.OnSelectButtonListener{
                    override fun sure(category: CategorySettingBean) {
                        ScheduleUtils.updateCategory(category)
                        // The list is rebuilt from the same six built-ins as initData plus the
                        // reloaded stored categories, so the edited name appears. Any change to
                        // the built-ins must be made in both places.
                        categorySettingList.clear()
                        categorySettingList.add(CategorySettingBean(0, R.drawable.diy_icon,"自定义"))
                        categorySettingList.add(CategorySettingBean(1, R.drawable.home_icon,"生活"))
                        categorySettingList.add(CategorySettingBean(2, R.drawable.birthday_icon,"生日"))
                        categorySettingList.add(CategorySettingBean(3, R.drawable.work_icon,"工作"))
                        categorySettingList.add(CategorySettingBean(4, R.drawable.study_icon,"学习"))
                        categorySettingList.add(CategorySettingBean(5, R.drawable.festival_icon,"娱乐"))
                        categorySettingList.addAll(ScheduleUtils.getCategoryList())
                        // The edited entry becomes the current selection.
                        categoryId = position
                        categoryString = categorySettingAdapter.data[position].data
                        categorySettingAdapter.setCategoryId(categoryId)
                        categorySettingAdapter.setList(categorySettingList)
                        // Publishes the updated bean on the default EventBus, so other subscribers
                        // can refresh their copies.
                        EventBus.getDefault().post(category)
                    }
                })
                updateCategoryDialog?.show()
            }
            false
        }
    }

    override fun initData() {
        // This order fixes positions 0 to 5. The tap handler treats 0 as the add entry, and the
        // long-press handler leaves positions 0 to 5 uneditable.
        categorySettingList.add(CategorySettingBean(0, R.drawable.diy_icon,"自定义"))
        categorySettingList.add(CategorySettingBean(1, R.drawable.home_icon,"生活"))
        categorySettingList.add(CategorySettingBean(2, R.drawable.birthday_icon,"生日"))
        categorySettingList.add(CategorySettingBean(3, R.drawable.work_icon,"工作"))
        categorySettingList.add(CategorySettingBean(4, R.drawable.study_icon,"学习"))
        categorySettingList.add(CategorySettingBean(5, R.drawable.festival_icon,"娱乐"))
        categorySettingList.addAll(ScheduleUtils.getCategoryList())
        categorySettingAdapter.setList(categorySettingList)

    }

    // Hands the selected category back to the caller and closes the screen
    internal class SaveClick(private val activity: CategorySettingActivity) :
        RxUtils.OnEvent {
        /**
         * The result is set and the screen closed only when the user confirms. The values come
         * from the companion fields, so they reflect the last tap, or the values passed to
         * actionStart if nothing was tapped.
         */
        override fun onEventClick() {
            activity.let {
                DialogUtils.showConfirm(it){
                    val intent = Intent()
                    intent.putExtra("categoryId",categoryId)
                    intent.putExtra("categoryString", categoryString)
                    it.setResult(Activity.RESULT_OK,intent)
                    it.finish()
                }
            }
        }
    }
}
