/*
 * Binds each Problem to a row showing its name as the title, its content and its add_time date,
 * with no other logic.
 */
package com.norrinix.ykt.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.Problem

class ProblemListAdapter(data: MutableList<Problem>?) :
    BaseQuickAdapter<Problem, BaseViewHolder>(R.layout.item_problem, data) {

    override fun convert(helper: BaseViewHolder, item: Problem) {
        helper.setText(R.id.tv_problems_title, item.name)
            .setText(R.id.tv_problems_content, item.content)
            .setText(R.id.tv_problems_date, item.add_time)
    }
}
