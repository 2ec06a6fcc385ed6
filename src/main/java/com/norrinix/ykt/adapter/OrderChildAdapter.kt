/*
 * Binds each OrderDetail to an item_order_child_info row showing its name, its picture loaded by
 * Glide into an OvalImageView, a type label and, for non-course items, a price block. The order
 * status and the paid fee are fixed at construction and shared by every row, so all non-course
 * rows show the same price.
 */
package com.norrinix.ykt.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.OrderDetail
import com.norrinix.ykt.wiget.OvalImageView

class OrderChildAdapter(data: MutableList<OrderDetail>?,order_status:String,pay_fee:String?) : BaseQuickAdapter<OrderDetail, BaseViewHolder>(R.layout.item_order_child_info,data) {
    var order_status=""
    var pay_fee:String?
    init {
        this.order_status=order_status
        this.pay_fee = pay_fee
    }
    override fun convert(helper: BaseViewHolder, item: OrderDetail) {
        helper.setText(R.id.mTvName,item.name)
        val mPictureIv = helper.getView<OvalImageView>(R.id.mPictureIv)
        Glide.with(mContext).load(item.picture).into(mPictureIv)
        // Type 1 items hide the price layout. Any other type shows it, and the paid label is set
        // only when order_status is "1".
        if (1==item.order_product_type){
            helper.setText(R.id.mTypeTv,"课程")
            helper.setGone(R.id.mPricell,false)
        }else{
            helper.setText(R.id.mTypeTv,"报考订单")
            helper.setGone(R.id.mPricell,true)
            if ("1" == order_status){
                helper.setText(R.id.mPriceNameTv,"实付：")
            }
            // A null fee shows ￥0.00. Otherwise the fee string is shown as given, with no currency
            // sign added.
            if (pay_fee ==null){
                helper.setText(R.id.mPriceTv,"￥0.00")
            }else{
                helper.setText(R.id.mPriceTv,pay_fee)
            }

        }

    }
}
