/*
 * Binds a grid of course cards: title, current and struck-through original price, learner count
 * and a thumbnail loaded with Glide. The thumbnail height is computed from the screen width, which
 * is converted to dp, reduced by a 30dp margin, halved for two columns and scaled by 0.714, then
 * converted back to pixels.
 */
package com.norrinix.ykt.adapter

import android.graphics.Paint
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.util.SmartUtil
import com.norrinix.R
import com.norrinix.ykt.net.stract.SearchListBean
import com.norrinix.ykt.wiget.OvalImageView

import edu.melvora.swant.baselib.util.UiUtil

import java.util.ArrayList

class CourseNewAdapter(data: ArrayList<SearchListBean>?) :
    BaseQuickAdapter<SearchListBean, BaseViewHolder>(R.layout.item_new_course_ilst, data) {

    override fun convert(helper: BaseViewHolder, item: SearchListBean) {
        val iv_picture = helper.getView<OvalImageView>(R.id.iv_picture)
        val width = SmartUtil.px2dp(UiUtil.getScreenWidth(mContext))
        // A 360dp-wide screen gives (360 - 30) / 2 * 0.714 ≈ 117.8dp.
        val height = (width - 30) / 2 * 0.714
        val layoutParams: ViewGroup.LayoutParams? = iv_picture.getLayoutParams()
        // A missing layoutParams leaves the image height unchanged.
        layoutParams?.height = SmartUtil.dp2px(height.toFloat())
        val tv_old_price = helper.getView<TextView>(R.id.tv_original_price)
        helper.setText(R.id.cb_item, item.title).setText(R.id.tv_new_price, "￥" + item.real_price)
            .setText(R.id.tv_original_price, "￥" + item.price)
            .setText(R.id.tv_num, item.study_num.toString() + "人已学习")
        // setFlags adds the strike-through flag to the paint flags already set.
        tv_old_price.getPaint()
            .setFlags(tv_old_price.getPaint().getFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
        // The image is loaded from item.thumb into the oval image view.
        Glide.with(mContext).load(item.thumb).into(iv_picture)
    }
}
