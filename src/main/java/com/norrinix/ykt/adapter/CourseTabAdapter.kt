/*
 * Shows each Class entry as a tab cell with its name and an icon that Glide loads from item.icon.
 */
package com.norrinix.ykt.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.stract.Class

import java.util.ArrayList

class CourseTabAdapter(data: ArrayList<Class>?) : BaseQuickAdapter<Class, BaseViewHolder>(R.layout.item_tab_course_list,data) {
    override fun convert(helper: BaseViewHolder, item: Class) {
        helper.setText(R.id.mTabNameTv,item.name)
        var iv = helper.getView<ImageView>(R.id.mTabIconIv)
        // Because the load targets the recycled ImageView, a new bind replaces any pending load
        // left from the previous item.
        Glide.with(mContext)
            .load(item.icon)
            .into(iv)
    }
}
