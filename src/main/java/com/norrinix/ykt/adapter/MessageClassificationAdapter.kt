/*
 * Binds message-category rows with a title, an icon loaded by Glide from iconId, and an unread
 * badge that appears only for a positive count.
 */
package com.norrinix.ykt.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.MessageClassification

/**
 * 消息分类
 * */
class MessageClassificationAdapter(data: List<MessageClassification>) :
    BaseQuickAdapter<MessageClassification, BaseViewHolder>(
        R.layout.item_message_classification,
        data
    ) {
    override fun convert(helper: BaseViewHolder, item: MessageClassification) {
        helper.setText(R.id.tv_title, item.title)
        Glide.with(mContext).load(item.iconId).into(helper.getView<ImageView>(R.id.icon))

        val tv: TextView = helper.getView(R.id.tv_unread)
        // Zero or negative counts hide the badge with GONE so it takes no space; a count of 3
        // shows "3".
        if (item.unread > 0) {
            tv.visibility = View.VISIBLE
            tv.text = item.unread.toString()
        } else {
            tv.visibility = View.GONE
        }
    }


}
