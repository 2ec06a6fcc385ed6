/*
 * Fills the payment screen from the order response and sets the prices that the rest of the
 * activity reads. It loads the cover with Glide, writes the title and validity, and stores
 * productPrice. It then takes one of three paths. A free product hides the coupon, cost and
 * mZffsLl rows and relabels the button. A paid product with no owned coupon owes the full price. A
 * paid product with an attached coupon owes the price minus the coupon's face value, floored at
 * zero. The payPrice and ownsCouponId set here are later overwritten by CouponMoneySubscriber when
 * another coupon is chosen.
 */
package com.norrinix.wxapi

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.norrinix.R
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.OrderPay

class InitDataSubscriber(private val activity: PayEntryActivity) : NESubscriber<BR<OrderPay>>(activity) {
    override fun onSuccess(t: BR<OrderPay>?) {
        if (t?.data != null) {
            val bean = t.data
            Glide.with(activity.mContext)
                    .load(bean?.picture)
                    .into(activity.findViewById<ImageView>(R.id.iv_cover))
            activity.findViewById<TextView>(R.id.tv_title).text = bean?.name
            // A days value of -1 marks a product with no expiry; any other value is printed as a
            // number of days.
            if (bean?.days == -1) {
                activity.findViewById<TextView>(R.id.tv_subs).text = "永久有效"
            } else {
                activity.findViewById<TextView>(R.id.tv_subs).text = "有效期：${bean?.days}天"
            }
            // The !! makes a missing price throw inside the callback, so the price must be present
            // for the rest of the screen to be filled.
            activity.productPrice = bean?.price!!
            // Exact comparison: only a price of exactly 0.0 takes the free path, so 0.01 is
            // treated as paid.
            if(0.00 == activity.productPrice){
                activity.findViewById<View>(R.id.view_1).visibility = View.GONE
                activity.findViewById<View>(R.id.view_2).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mCouponLl).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.ll_cost).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.mZffsLl).visibility = View.GONE
                activity.findViewById<TextView>(R.id.description_pay).visibility = View.GONE
                activity.findViewById<TextView>(R.id.mPayPriceTv).text = "￥0"
                activity.findViewById<TextView>(R.id.mPriceTv).text = "￥0"
                activity.findViewById<TextView>(R.id.bt_pay).text = "加入学习"
                activity.findViewById<TextView>(R.id.mPricenameTv).text = "价格：无需支付"
            }else{
                // show decimals only when the price is not a whole number
                if (activity.productPrice - activity.productPrice.toUInt().toDouble() > 0.0) activity.findViewById<TextView>(R.id.mPriceTv).text = "￥"+activity.productPrice else activity.findViewById<TextView>(R.id.mPriceTv).text = "￥"+activity.productPrice.toUInt().toString()
                // An ownsCouponId of 0 means no coupon is attached to the order; any other value
                // is the coupon to apply.
                activity.ownsCouponId = bean!!.owns_coupon_id
                if (activity.ownsCouponId == 0) {
                    activity.findViewById<TextView>(R.id.mCouponNameTv).text = "暂无可用"
                    activity.findViewById<TextView>(R.id.mCouponNameTv).gravity = Gravity.RIGHT
                    activity.findViewById<TextView>(R.id.mCouponFacevalueTv).text = ""
                    if (activity.productPrice - activity.productPrice.toUInt().toDouble() > 0.0) {
                        activity.findViewById<TextView>(R.id.tv_cost).text = "￥" + activity.productPrice
                        activity.findViewById<TextView>(R.id.mPayPriceTv).text = "￥" + activity.productPrice
                    } else {
                        activity.findViewById<TextView>(R.id.tv_cost).text = "￥" + activity.productPrice.toUInt().toString()
                        activity.findViewById<TextView>(R.id.mPayPriceTv).text = "￥" + activity.productPrice.toUInt().toString()
                    }
                    if (0.00 == activity.productPrice) {
                        activity.findViewById<LinearLayout>(R.id.mZffsLl).visibility = View.GONE
                    }
                    // With no coupon the whole price is owed, so 19.9 stays 19.9.
                    activity.payPrice = activity.productPrice
                } else {
                    // A non-zero coupon id requires coupon_facevalue in the response; the !!
                    // throws if it is absent.
                    activity.coupon_facevalue = bean.coupon_facevalue!!
                    activity.findViewById<TextView>(R.id.mCouponNameTv).text = bean.coupon_name
                    if (activity.coupon_facevalue - activity.coupon_facevalue.toUInt().toDouble() > 0.0) activity.findViewById<TextView>(R.id.mCouponFacevalueTv).text = "-￥" + activity.coupon_facevalue else activity.findViewById<TextView>(R.id.mCouponFacevalueTv).text = "-￥" + activity.coupon_facevalue.toUInt().toString()
                    // This uses the same floor as the coupon picker. Price 20 with a 25 coupon
                    // owes 0. Price 20 with a 5.5 coupon owes 14.5, which is shown as ￥14.5.
                    if (activity.productPrice - activity.coupon_facevalue > 0) activity.payPrice = activity.productPrice - activity.coupon_facevalue else activity.payPrice = 0.0
                    if (activity.payPrice - activity.payPrice.toUInt().toDouble() > 0.0) {
                        activity.findViewById<TextView>(R.id.tv_cost).text = "￥" + activity.payPrice
                        activity.findViewById<TextView>(R.id.mPayPriceTv).text = "￥" + activity.payPrice
                    } else {
                        activity.findViewById<TextView>(R.id.tv_cost).text = "￥" + activity.payPrice.toUInt().toString()
                        activity.findViewById<TextView>(R.id.mPayPriceTv).text = "￥" + activity.payPrice.toUInt().toString()
                    }
                    if (0.00 == activity.payPrice) {
                        activity.findViewById<LinearLayout>(R.id.mZffsLl).visibility = View.GONE
                    }
                }
                activity.findViewById<TextView>(R.id.bt_pay).text = "确认支付"
            }
        }
    }
}
