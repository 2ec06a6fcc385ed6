/*
 * Renders each MyOrderBean as an order card whose state label, colour, pay area, cancel button and
 * price depend on order_status. It then fills a nested list with one inflated
 * item_order_child_info view per order detail. Properties that some statuses change are reset at
 * the start of convert, because the holder may be recycled from a row in another state. The
 * displayed price comes from pay_android_str.
 */
package com.norrinix.ykt.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.MyOrderBean
import com.norrinix.ykt.wiget.OvalImageView
import edu.melvora.swant.util.LogUtils
import android.view.LayoutInflater

class OrderListAdapter(data: MutableList<MyOrderBean>?) :
    BaseQuickAdapter<MyOrderBean, BaseViewHolder>(R.layout.itme_order_info, data) {
    /**
     * This is shared by all rows and overwritten on every convert, so it holds only the price of
     * the row bound most recently. The initial value is replaced before any use.
     */
    var payPrice:String="￥0.00"
    override fun convert(helper: BaseViewHolder, item: MyOrderBean) {
        helper.setText(R.id.mNumTv, "订单编号:${item.order_num}")
        val mStateTv = helper.getView<TextView>(R.id.mStateTv)
        // The pay area and price texts are reset first, and only the "0" and "1" branches show
        // them again. This keeps cancelled or expired rows from keeping a recycled price.
        helper.setGone(R.id.fl_pay,false)
        helper.setText(R.id.mPriceNameTv,"")
        helper.setText(R.id.mPriceTv,"")
        // An empty pay_android_str falls back to "0.00". Otherwise the string is shown unchanged,
        // so any currency sign must already be in it.
        payPrice=if (item.pay_android_str.isNotEmpty()){
            item.pay_android_str
        }else{
            "0.00"
        }
        val layout_ll=helper.getView<LinearLayout>(R.id.layout_ll)
        mStateTv.setTextColor(mContext.resources.getColor(R.color.color_999))
        LogUtils.e("TAG=============")
        // Status "0" is awaiting payment: it is highlighted, and the pay area and cancel button
        // are shown. "1" is completed, "2" cancelled and "3" expired. Any other value keeps the
        // reset defaults and leaves the previous mStateTv text.
        when (item.order_status) {
            "0" ->{
                mStateTv.text="待付款"
                mStateTv.setTextColor(mContext.resources.getColor(R.color.color_ff5050))
                helper.setGone(R.id.fl_pay,true)
                helper.setGone(R.id.mCancelTv,true)
                // Only the first detail decides whether the card-level price is shown, so
                // orderDetails must have at least one entry here.
                if (1==item.orderDetails[0].order_product_type){
                    helper.setText(R.id.mPriceTv,payPrice)
                }
            }
            "1" ->{
                mStateTv.text="已完成"
                if (1==item.orderDetails[0].order_product_type){
                    helper.setText(R.id.mPriceNameTv,"实付：")
                    helper.setText(R.id.mPriceTv,payPrice)
                    helper.setGone(R.id.fl_pay,true)
                }
                helper.setGone(R.id.mCancelTv,false)
            }
            "2" ->{
                mStateTv.text="已取消"
                helper.setGone(R.id.mCancelTv,false)
            }

            "3" ->{
                mStateTv.text="已过期"
                helper.setGone(R.id.mCancelTv,false)
            }

        }
        // This is registered on every bind, even when the cancel button is gone. Taps reach the
        // adapter's OnItemChildClickListener.
        helper.addOnClickListener(R.id.mCancelTv)
        val lin = helper.getView<LinearLayout>(R.id.ll_course_list)
        // The list is cleared before children are re-added, so a recycled holder doesn't
        // accumulate detail views from earlier binds.
        lin?.removeAllViews()
        for (i in 0 until item.orderDetails.size) {
            // The view is inflated with a null parent, so the layout root's layout params aren't
            // applied before addView.
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_order_child_info,null)
            val detail = item.orderDetails[i]
            val mTvName=view.findViewById<TextView>(R.id.mTvName)
            mTvName.text=detail.name
            val mPictureIv=view.findViewById<OvalImageView>(R.id.mPictureIv)
            Glide.with(mContext).load(detail.picture).into(mPictureIv)
            // Course details hide their price block. Other details show it with the shared
            // payPrice, and status "1" also sets the paid label on the card itself.
            if (1==detail.order_product_type){
                val type_v=view.findViewById<TextView>(R.id.mTypeTv)
                type_v.text="课程"
                val ll_view=view.findViewById<LinearLayout>(R.id.mPricell)
                ll_view.visibility=View.GONE
            }else{
                val type_v=view.findViewById<TextView>(R.id.mTypeTv)
                type_v.text="报考订单"
                val ll_view=view.findViewById<LinearLayout>(R.id.mPricell)
                ll_view.visibility=View.VISIBLE
                if ("1" == item.order_status){
                    helper.setText(R.id.mPriceNameTv,"实付：")
                    val tv_name=view.findViewById<TextView>(R.id.mPriceNameTv)
                    tv_name.text="实付："
                }
                if (payPrice ==null){
                    val mPriceTv=view.findViewById<TextView>(R.id.mPriceTv)
                    mPriceTv.text="￥0.00"
                }else{
                    val mPriceTv=view.findViewById<TextView>(R.id.mPriceTv)
                    mPriceTv.text=payPrice
                }
            }
            lin.addView(view)

        }


    }
}
