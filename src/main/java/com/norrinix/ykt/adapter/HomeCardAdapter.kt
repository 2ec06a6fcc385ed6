/*
 * Shows purchasable certificate cards, each with a full-width image, title, abstract, length and
 * purchase count.
 */
package com.norrinix.ykt.adapter

import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.mvp.view.home.CertificateActivity

import edu.melvora.swant.baselib.util.UiUtil

class HomeCardAdapter(data: List<CertificateActivity.CardBean>?) :
    BaseQuickAdapter<CertificateActivity.CardBean, BaseViewHolder>(
        R.layout.item_home,
        data
    ) {
    override fun convert(helper: BaseViewHolder, item: CertificateActivity.CardBean) {
        var iv = helper.getView<ImageView>(R.id.mContentIv)
        // The card width is the screen width minus 30dp of horizontal margin.
        var screenWidth = UiUtil.getScreenWidth(mContext) - UiUtil.dp2px(mContext, 30)
        // The height is scaled from the width so the image keeps a 345:165 aspect ratio.
        iv.layoutParams = LinearLayout.LayoutParams(screenWidth.toInt(), (screenWidth / 345 * 165).toInt())
        Glide.with(mContext).load(item.getUrl())
            .into(iv)
        // The count gets a purchase suffix, for example an order number of 12 shows as "12人购买".
        helper.setText(R.id.tv_title, item.getTitle()).setText(R.id.tv_abstract, item.getSubs())
            .setText(R.id.tv_time, item.getLength()).setText(R.id.tv_num,
                "${item.getOrderNum()}人购买"
            )

    }
}
