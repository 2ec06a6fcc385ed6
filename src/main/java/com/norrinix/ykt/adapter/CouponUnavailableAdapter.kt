/*
 * Binds each CouponBean into an item_coupon_unavailable row. When coupon_type is "1", the row
 * shows a currency face value and a minimum-spend line; for any other type it shows an exchange
 * label and a cap line. Both cases hide that line when coupon_limit_money is "-1". Name, type name
 * and validity window are set the same way for every item, and coupon_status values 1 to 4 each
 * pick one state image.
 */
package com.norrinix.ykt.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.stract.CouponBean

class CouponUnavailableAdapter(data: MutableList<CouponBean>?) :
    BaseQuickAdapter<CouponBean, BaseViewHolder>(R.layout.item_coupon_unavailable, data) {

    override fun convert(helper: BaseViewHolder, item: CouponBean) {
        val limitMoney: TextView = helper.getView<View>(R.id.mLimitMoneyTv) as TextView
        if ("1" == item.coupon_type) {
            helper.setText(R.id.mTypeTv, "立减券")
            helper.setText(R.id.mFacevalueTv, "￥${item.facevalue}")
            // For example, a limit of "50" yields "满50可用". The VISIBLE branch is still needed
            // because a recycled holder may carry GONE from an earlier item.
            if ("-1" == item.coupon_limit_money) {
                limitMoney.visibility = View.GONE
            } else {
                limitMoney.visibility = View.VISIBLE
                limitMoney.text = "满${item.coupon_limit_money}可用"
            }
        } else {
            helper.setText(R.id.mTypeTv, "兑换券")
            helper.setText(R.id.mFacevalueTv, "兑换")
            if ("-1" == item.coupon_limit_money) {
                limitMoney.visibility = View.GONE
            } else {
                limitMoney.visibility = View.VISIBLE
                limitMoney.text = "最高${item.coupon_limit_money}元"
            }
        }
        helper.setText(R.id.mNameTv, item.name)
            .setText(R.id.mTypeNameTv, item.type_name)
            .setText(R.id.mTimeTv, "有效期：${item.start_time}至${item.end_time}")
        val mStateIv = helper.getView(R.id.mStateIv) as ImageView
        // Any other status sets no image, so a recycled row keeps whatever background it last had.
        when(item.coupon_status) {
            1 -> {
                mStateIv.setBackgroundResource(R.mipmap.coupon_ygq)
            }
            2 -> {
                mStateIv.setBackgroundResource(R.mipmap.coupon_zdfw)
            }
            3 -> {
                mStateIv.setBackgroundResource(R.mipmap.coupon_syz)
            }
            4 -> {
                mStateIv.setBackgroundResource(R.mipmap.coupon_ysy)
            }
        }
    }
}
