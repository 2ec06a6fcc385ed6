/*
 * Colours numbered exam question badges. With result true, each badge shows whether the answer was
 * right. With result false, it shows whether the question has an answer yet. Every branch also
 * sets the text colour, since rows are recycled.
 */
package com.norrinix.ykt.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.exam.Question
import edu.melvora.swant.baselib.util.SUtil

class ResultAdapter(internal var result: Boolean, data: MutableList<Question>?) :
    BaseQuickAdapter<Question, BaseViewHolder>(R.layout.item_exam_result, data) {
    override fun convert(helper: BaseViewHolder, item: Question?) {
        // Numbering starts at 1 after any header views: with one header, the row at layout
        // position 1 is shown as 1.
        helper.setText(R.id.tv_exam_index, "${1 + helper.layoutPosition - headerViewsCount}")
        if (result) {
            // Only is_right equal to "1" counts as right; any other value, including a null item,
            // gets the error background.
            if ("1" == item?.is_right) {
                helper.setBackgroundRes(
                    R.id.tv_exam_index,
                    R.drawable.exam_result_positive_bg
                )
            } else {
                helper.setBackgroundRes(
                    R.id.tv_exam_index,
                    R.drawable.exam_result_err_bg
                )
            }
            helper.setTextColor(R.id.tv_exam_index, Color.WHITE)
        } else {
            if (SUtil.isEmpty(item?.result)) {
                helper.setBackgroundRes(
                    R.id.tv_exam_index,
                    R.drawable.exam_result_default_bg
                )
                helper.setTextColor(R.id.tv_exam_index, Color.DKGRAY)
            } else {
                helper.setBackgroundRes(R.id.tv_exam_index, R.drawable.exam_result_positive_bg)
                helper.setTextColor(R.id.tv_exam_index, Color.WHITE)
            }
        }

    }
}
