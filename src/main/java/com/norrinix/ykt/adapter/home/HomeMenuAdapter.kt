/*
 * Binds one menu cell: Glide loads thumb into the icon with no placeholder or transform, and the
 * name is set under it.
 */
package com.norrinix.ykt.adapter.home

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.stract.HomeBean

/**
 * The home page's menu grid: an icon over its name.
 */
class HomeMenuAdapter(data: List<HomeBean>?) : BaseQuickAdapter<HomeBean, BaseViewHolder>(R.layout.item_learn_course_more, data) {
    override fun convert(helper: BaseViewHolder, item: HomeBean) {
        Glide.with(mContext).load(item.thumb).into(helper.getView<ImageView>(R.id.icon))
        helper.setText(R.id.tv_title, item.name)
    }
}
