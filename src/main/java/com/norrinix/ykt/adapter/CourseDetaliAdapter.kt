/*
 * Binds Detial items as lines numbered from adapter position plus one, with a time text that
 * depends on the type given to the constructor.
 */
package com.norrinix.ykt.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.Detial

class CourseDetaliAdapter(data: ArrayList<Detial>?, var type: Int) :
    BaseQuickAdapter<Detial, BaseViewHolder>(R.layout.item_course_detail, data) {
    protected override fun convert(helper: BaseViewHolder, item: Detial) {
        helper.setText(R.id.mTitleTv, (helper.adapterPosition + 1).toString() + "." + item.title)
        if (1 == type) {
            // video_duration is parsed as seconds and split into minutes and seconds, so "130"
            // gives 2:10.
            val seconds: Int = item.video_duration!!.toInt()
            helper.setText(R.id.tv_time, "课程时长：" + seconds / 60 + ":" + seconds % 60)
        } else {
            helper.setText(R.id.tv_time, item.section_num.toString() + "节：" + item.hours + ":00")
        }
    }
}
