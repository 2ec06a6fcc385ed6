/*
 * Binds each Note into an item_note row that shows only its content text.
 */
package com.norrinix.ykt.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.Note

/**
 * 笔记适配器
 */
class MyNotesAdapter(list: List<Note>) :
    BaseQuickAdapter<Note, BaseViewHolder>(R.layout.item_note, list) {

    override fun convert(helper: BaseViewHolder, item: Note) {
        helper.setText(R.id.tv_note, item.content)
    }

}
