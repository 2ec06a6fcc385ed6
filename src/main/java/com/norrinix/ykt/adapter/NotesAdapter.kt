/*
 * Binds each Note into a list row showing its content, author name and add time, plus the author's
 * thumb as a circular avatar loaded by Glide.
 */
package com.norrinix.ykt.adapter

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.Note

/**
 * 笔记适配器
 * */
class NotesAdapter(internal var personal: Int, internal var data: List<Note>) :
    BaseQuickAdapter<Note, BaseViewHolder>(R.layout.item_note_list, data) {
    protected override fun convert(helper: BaseViewHolder, item: Note) {
        helper.setText(R.id.tv_note, item.content)
            .setText(R.id.tv_name, item.name)
            .setText(R.id.tv_time, item.add_time)
        // default_portrait shows while the image loads; circleCrop cuts the loaded image to a
        // circle whatever its original shape.
        Glide.with(mContext).load(item.thumb)
            .apply(RequestOptions().placeholder(R.drawable.default_portrait).circleCrop())
            .into(helper.getView<View>(R.id.iv_avatar) as ImageView)
    }
}
