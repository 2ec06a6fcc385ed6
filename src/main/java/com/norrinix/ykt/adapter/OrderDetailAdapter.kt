/*
 * Binds each OrderDetail to an item_order_detail_info row with its name, picture, a type-dependent
 * line and a price. Course items (type 1) show their validity and their own price with a ￥ prefix.
 * Other items show the order-level pay_fee given at construction.
 */
package com.norrinix.ykt.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.OrderDetail

class OrderDetailAdapter(data: MutableList<OrderDetail>?,pay_fee:String) : BaseQuickAdapter<OrderDetail, BaseViewHolder>(R.layout.item_order_detail_info,data) {
    var pay_fee:String
    init {
        this.pay_fee=pay_fee
    }
    override fun convert(helper: BaseViewHolder, item: OrderDetail) {
        helper.setText(R.id.mTvName,item.name)
        val mPictureIv = helper.getView<ImageView>(R.id.mPictureIv)
        Glide.with(mContext).load(item.picture).into(mPictureIv)
        if (1==item.order_product_type){
            helper.setText(R.id.mTypeTv,"课程")
            // A validity of "-1" shows the permanent label. A value such as "30" instead reads as
            // a 30-day validity.
            if ("-1"!=item.validity){
                helper.setText(R.id.mTypeTv,"课程有效期："+item.validity+"天")
            }else{
                helper.setText(R.id.mTypeTv,"课程有效期：永久有效")
            }
            helper.setText(R.id.mPriceTv,"￥"+item.price)
        }else{
            helper.setText(R.id.mTypeTv,"报考订单")
            helper.setText(R.id.mPriceTv,"￥"+pay_fee)
        }

    }
}
