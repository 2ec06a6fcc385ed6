/*
 * Shows one points application per row with its message, its time, and its credit prefixed with a
 * plus sign. The caption and icon depend on the status.
 */
package com.norrinix.ykt.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.PointsApplyHistroy

class PointsApplyListAdapter(data: List<PointsApplyHistroy>?) : BaseQuickAdapter<PointsApplyHistroy,BaseViewHolder>(R.layout.item_points_apply_histroy,data){
    override fun convert(helper: BaseViewHolder, item: PointsApplyHistroy) {
        helper.setText(R.id.tv_title,item.message)
                .setText(R.id.tv_time,item.add_time)
                .setText(R.id.tv_result,"+${item.credit}")

        // Status "1" selects the approved caption. Every other status, including a refused one,
        // uses the wording for pending approval.
        helper.getView<TextView>(R.id.tv_apply_result).setText(if("1" == item.status) "审核通过,积分" else "审核通过后,积分")
        val iv_content_icon = helper.getView<ImageView>(R.id.iv_content_icon)
        // Status "0" loads the verifying icon, "1" the approved icon, and any other value the
        // refusal icon. Glide loads the mipmap resource id.
        Glide.with(mContext).load(if ("0"==item.status) R.mipmap.icon_verify else if ("1"==item.status) R.mipmap.icon_by else R.mipmap.icon_refusal).into(iv_content_icon)
    }
}
