package com.norrinix.ykt.adapter.home

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.stract.HomeBean

/**
 * The home page's last sections (MBA and activities): a wide picture over its name.
 */
class HomeBottomAdapter(data: List<HomeBean>?) : BaseQuickAdapter<HomeBean, BaseViewHolder>(R.layout.item_home_picture, data) {
    override fun convert(helper: BaseViewHolder, item: HomeBean) {
        Glide.with(mContext).load(item.m_picture).into(helper.getView<ImageView>(R.id.iv_picture))
        helper.setText(R.id.tv_title, item.name)
    }
}
