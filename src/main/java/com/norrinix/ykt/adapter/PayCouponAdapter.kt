/*
 * Binds each CouponBean to an item_pay_coupon row, choosing labels by coupon_type and showing the
 * limit line only when a limit is set. The name, type name and validity range are shown for every
 * coupon. The use button is registered for child clicks, so the host screen handles it.
 */
package com.norrinix.ykt.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.stract.CouponBean

class PayCouponAdapter(data: MutableList<CouponBean>?) : BaseQuickAdapter<CouponBean, BaseViewHolder>(R.layout.item_pay_coupon,data) {
    var isShow=false
    override fun convert(helper: BaseViewHolder, item: CouponBean) {
        val mLimitMoneyTv = helper.getView<TextView>(R.id.mLimitMoneyTv)
        val mLookDetLl = helper.getView<LinearLayout>(R.id.mLookDetLl)
        // Type "1" shows the face value in yuan and the limit as a minimum spend. Any other type
        // shows the exchange label and the limit as a maximum amount.
        if ("1"==item.coupon_type){
            helper.setText(R.id.mTypeTv,"立减券")
            helper.setText(R.id.mFacevalueTv,"￥"+item.facevalue)
            // A coupon_limit_money of "-1" hides the limit line. A value such as "100" is inserted
            // into the minimum-spend text.
            if ("-1"==item.coupon_limit_money){
                mLimitMoneyTv.visibility=View.GONE
            }else{
                mLimitMoneyTv.visibility=View.VISIBLE
                mLimitMoneyTv.text="满"+item.coupon_limit_money+"可用"
            }
        }else {
            helper.setText(R.id.mTypeTv,"兑换券")
            helper.setText(R.id.mFacevalueTv,"兑换")
            if ("-1"==item.coupon_limit_money){
                mLimitMoneyTv.visibility=View.GONE
            }else{
                mLimitMoneyTv.visibility=View.VISIBLE
                mLimitMoneyTv.text="最高"+item.coupon_limit_money+"元"
            }
        }
       helper.setText(R.id.mNameTv,item.name)
           .setText(R.id.mTypeNameTv,item.type_name)
           .setText(R.id.mTimeTv,"有效期："+item.start_time+"至"+item.end_time)
        helper.addOnClickListener(R.id.mImmediateUse)
    }
}
