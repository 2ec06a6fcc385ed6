/*
 * Lists course sections as checkboxes labelled with their 1-based number, name and course count,
 * checked when the section's showing flag is set; count totals the courses across all sections.
 */
package com.norrinix.ykt.adapter

import android.widget.CheckBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.stract.SectionBean

class CourseFilterAdapter(data: List<SectionBean>?) :
    BaseQuickAdapter<SectionBean, BaseViewHolder>(R.layout.item_course_filter, data) {

    override fun convert(
        helper: BaseViewHolder,
        item: SectionBean
    ) {
        val cb_item =
            helper.getView<CheckBox>(R.id.cb_item)
        // Uses the row's position plus one, so the first section is numbered 1.
        val p = helper.position + 1
        val name = item.name
        // A null courseList throws here and in count.
        val size = item.courseList!!.size
        cb_item.text ="第${p}讲  $name(共${size}章)"
        cb_item.isChecked = item.showing
    }

    /**
     * Sum of courseList sizes over every section: sections of 3 and 5 courses give 8.
     */
    val count: Int
        get() {
            var i = 0
            for (bean in data) {
                i += bean.courseList!!.size
            }
            return i
        }
}
