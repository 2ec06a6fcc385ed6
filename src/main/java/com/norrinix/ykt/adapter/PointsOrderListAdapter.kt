/*
 * Binds each redeemed PointsOrder to a row with the goods image, name and pay time, a coloured
 * status, and an expiry line shown only when an expiry time is present.
 */
package com.norrinix.ykt.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.PointsOrder
import edu.melvora.swant.baselib.util.SUtil

class PointsOrderListAdapter(data: List<PointsOrder>?) : BaseQuickAdapter<PointsOrder,BaseViewHolder>(R.layout.item_points_order_list,data){
    override fun convert(helper: BaseViewHolder, item: PointsOrder) {
        val iv_goods = helper.getView<ImageView>(R.id.iv_goods)
        Glide.with(mContext).load(item.goods_img).into(iv_goods)
        val tv_status = helper.getView<TextView>(R.id.tv_status)
        // A goods_status of 0 is unused and shown in red. A value of 1 is used, and any other
        // value is expired, both in the unable colour.
        if (item.goods_status==0){
            tv_status.setText("未使用")
            tv_status.setTextColor(mContext.resources.getColor(R.color.points_record_des_red))
        }else if (item.goods_status==1){
            tv_status.setText("已使用")
            tv_status.setTextColor(mContext.resources.getColor(R.color.points_record_unable))
        }else{
            tv_status.setText("已过期")
            tv_status.setTextColor(mContext.resources.getColor(R.color.points_record_unable))
        }
        // tv_expre_time is set raw here and then overwritten below. Its final text is the prefixed
        // expiry, or empty when SUtil.isEmpty holds.
        helper.setText(R.id.tv_title,item.goods_name)
                .setText(R.id.tv_expre_time,item.goods_expire_time)
                .setText(R.id.tv_time,item.pay_time)

        if (!SUtil.isEmpty(item.goods_expire_time)){
            helper.setText(R.id.tv_expre_time,"有效期:  "+item.goods_expire_time)
        }else{
            helper.setText(R.id.tv_expre_time,"")
        }
    }
}
