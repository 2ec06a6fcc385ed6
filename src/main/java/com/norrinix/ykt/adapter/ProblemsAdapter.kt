/*
 * Shows only the content of each Problem, reusing the note-list row layout; the name and date are
 * not bound.
 */
package com.norrinix.ykt.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.Problem

class ProblemsAdapter(data: MutableList<Problem>?) :
    BaseQuickAdapter<Problem, BaseViewHolder>(R.layout.item_note_list, data) {

    override fun convert(helper: BaseViewHolder, item: Problem) {
        helper.setText(R.id.tv_note_content, item.content)
    }
}
