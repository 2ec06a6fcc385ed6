/*
 * Applies the coupon picked in the popup once the server answers. It shows the coupon's name and
 * discount, stores its face value and owned-coupon id on the PayEntryActivity, recomputes payPrice
 * and dismisses the activity's popup. The constructor's position selects the entry in
 * availableData, so that list must still hold the tapped coupon when the response arrives. On
 * success with data, and on error, the popup is dismissed.
 */
package com.norrinix.wxapi

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.norrinix.R
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.stract.CouponBean
import com.norrinix.ykt.net.stract.CouponMoneyBean

import edu.melvora.swant.baselib.util.T

class CouponMoneySubscriber(private val activity: PayEntryActivity,private val position:Int) : NESubscriber<BR<CouponMoneyBean>>(activity) {
    override fun onSuccess(t: BR<CouponMoneyBean>?) {
        t?.data?.let {
            val facevalue = it.coupon_facevalue
            val couponName = it.name
            activity.findViewById<TextView>(R.id.mCouponNameTv).text = couponName
            // Stored on the activity because the pay-price calculation below reads it from there.
            activity.coupon_facevalue = facevalue.toDouble()
            // the discount shown never exceeds the product price
            if(activity.coupon_facevalue>activity.productPrice){
                // Decimals appear only for a fractional amount: 12.5 gives 12.5 - 12 = 0.5 > 0 and
                // prints -￥12.5, while 12.0 prints -￥12.
                if (activity.productPrice - activity.productPrice.toUInt().toDouble() > 0.0) activity.findViewById<TextView>(R.id.mCouponFacevalueTv).text = "-￥" + activity.productPrice else activity.findViewById<TextView>(R.id.mCouponFacevalueTv).text = "-￥" + activity.productPrice.toUInt().toString()
            }else{
                if (activity.coupon_facevalue - activity.coupon_facevalue.toUInt().toDouble() > 0.0) activity.findViewById<TextView>(R.id.mCouponFacevalueTv).text = "-￥" + activity.coupon_facevalue else activity.findViewById<TextView>(R.id.mCouponFacevalueTv).text = "-￥" + activity.coupon_facevalue.toUInt().toString()
            }
            // The id is taken from the list entry, not from the response; an entry that is not a
            // CouponBean fails the cast.
            activity.ownsCouponId = (activity.availableData[position] as CouponBean).owns_coupon_id.toInt()
            // The amount owed is floored at zero: price 30 with coupon 50 gives 0, and price 30
            // with coupon 12.5 gives 17.5.
            if (activity.productPrice - activity.coupon_facevalue > 0){
                activity.payPrice = activity.productPrice - activity.coupon_facevalue
            }else{
                activity.payPrice = 0.0
            }
            if (activity.payPrice - activity.payPrice.toUInt().toDouble() > 0.0) {
                activity.findViewById<TextView>(R.id.tv_cost).text = "￥" + activity.payPrice
                activity.findViewById<TextView>(R.id.mPayPriceTv).text = "￥" + activity.payPrice
            } else {
                activity.findViewById<TextView>(R.id.tv_cost).text = "￥" + activity.payPrice.toUInt().toString()
                activity.findViewById<TextView>(R.id.mPayPriceTv).text = "￥" + activity.payPrice.toUInt().toString()
            }
            // Exact comparison, so only a result of exactly 0.0 hides mZffsLl.
            if(0.00 == activity.payPrice){
                activity.findViewById<LinearLayout>(R.id.mZffsLl).visibility = View.GONE
            }else{
                activity.findViewById<LinearLayout>(R.id.mZffsLl).visibility = View.VISIBLE
            }
            activity.window!!.popupWindow.dismiss()
        }
    }

    override fun onError(e: Throwable?) {
        super.onError(e)
        T.show(activity,"使用失败")
        activity.window!!.popupWindow.dismiss()
    }


}
