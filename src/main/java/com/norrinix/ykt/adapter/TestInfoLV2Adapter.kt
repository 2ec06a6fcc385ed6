/*
 * Renders the courses of one section, choosing a layout from each CourseInfo's itemType: -1, 0 or
 * 1, which is the score view. The parent adapter calls setPosition before attaching it, and the
 * row label uses that section number.
 */
package com.norrinix.ykt.adapter

import android.graphics.Typeface
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.stract.CourseInfo

class TestInfoLV2Adapter(
    data: List<CourseInfo>
) : BaseMultiItemQuickAdapter<CourseInfo, BaseViewHolder>(data) {

    init {
        // The keys must match the values CourseInfo.itemType returns.
        addItemType(-1, R.layout.item_test_lv2_unable)//未解锁
        addItemType(0, R.layout.item_test_lv2)
        addItemType(1, R.layout.item_test_lv2_score)
    }
    /**
     * This stays 1 until setPosition is called.
     */
    var pos = 1

    fun setPosition(position: Int) {
        pos = position
    }

    override fun convert(helper: BaseViewHolder, item: CourseInfo) {
        // A -1 item binds only the title set after this when.
        when (item.itemType) {
            -1 -> {

            }
            0 -> {
                val imageView = helper.getView<ImageView>(R.id.iv_forground)
                item.progress?.learn_rate
                // Every course in the section shows the same label, because pos is the section
                // number, not the course's own index.
                helper.setText(R.id.tv_position, "第${pos}讲")
            }
            else -> {
                val textView = helper.getView<TextView>(R.id.tv_course_score)
                // The font is loaded from assets again each time a score row is bound.
                val typeface = Typeface.createFromAsset(mContext.assets, "mini_cartom_number.ttf")
                textView.typeface = typeface
                textView.text = "${item.progress?.review_test_score}分"
            }
        }
        // This runs for all three types, so each registered layout needs a tv_name view.
        helper.setText(R.id.tv_name, item.title)
    }
}
