/*
 * Shows an expired course as a card with its thumbnail, title, percentage, expiry time and a
 * progress bar, using the same item_mycourse_class layout as the enrolled-course cards.
 */
package com.norrinix.ykt.adapter

import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.stract.MyCourseBean
import com.norrinix.ykt.wiget.OvalImageView

class ExpireCourseAdapter(data: MutableList<MyCourseBean>?) : BaseQuickAdapter<MyCourseBean, BaseViewHolder>(R.layout.item_mycourse_class, data) {

    override fun convert(helper: BaseViewHolder, item: MyCourseBean) {
        Glide.with(mContext)
            .load(item.thumb)
            .into(helper.getView<OvalImageView>(R.id.iv_picture))
        val tvTime = helper.getView<TextView>(R.id.tv_expiry_time)

        helper.setText(R.id.tv_title, item.title).setText(R.id.tv_percent,"${item.total_rate}%")

        // Sets the grey colour on every bind, since this layout is shared with cards that can turn
        // the text red.
        tvTime.setTextColor(mContext.resources.getColor(R.color.color_666))


        tvTime.text="过期时间："+item.expire_time

        // total_rate must be non-null with an integer before any dot; "45.8" gives a progress of
        // 45.
        val s: Array<String> =(item.total_rate?.split("."))!!.toTypedArray()
        val parseInt = s[0].toInt()
        helper.setProgress(R.id.progress_bar_h, parseInt)
    }
}
