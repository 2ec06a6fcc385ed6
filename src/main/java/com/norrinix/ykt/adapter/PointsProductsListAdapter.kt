/*
 * Binds each PointsOrder as a redeemable product showing its image, name, description and points
 * cost. For example, goods_points 50 shows as "50积分".
 */
package com.norrinix.ykt.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.PointsOrder

class PointsProductsListAdapter(data: List<PointsOrder>?) : BaseQuickAdapter<PointsOrder,BaseViewHolder>(R.layout.item_points_products,data){
    override fun convert(helper: BaseViewHolder, item: PointsOrder) {
        val iv_goods = helper.getView<ImageView>(R.id.iv_goods)
        Glide.with(mContext).load(item.goods_img).into(iv_goods)
        // The buy button is registered for child clicks, so the adapter's OnItemChildClickListener
        // receives taps together with the row position.
        helper.addOnClickListener(R.id.iv_buy)
        helper.setText(R.id.tv_title,item.goods_name)
                .setText(R.id.tv_desciption,item.goods_description)
                .setText(R.id.tv_points,"${item.goods_points}积分")

    }
}
