/*
 * Binds a home-page course or classroom into the search row layout: a rounded thumbnail, the
 * title, the real and original prices, and a count line whose unit depends on the type.
 */
package com.norrinix.ykt.adapter.home

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.stract.HomeBean
import edu.melvora.swant.baselib.util.UiUtil

/**
 * The home page's courses, in the rows of the course search: a course counts its lectures ("讲"),
 * a classroom its courses ("门").
 */
class HomeCourseAdapter(data: List<HomeBean>?) : BaseQuickAdapter<HomeBean, BaseViewHolder>(R.layout.item_search, data) {
    override fun convert(helper: BaseViewHolder, item: HomeBean) {
        // CenterCrop runs before RoundedCorners so the corners are cut on the cropped image; the 4
        // dp radius is converted to pixels.
        Glide.with(mContext).load(item.thumb)
            .apply(RequestOptions().transforms(CenterCrop(), RoundedCorners(UiUtil.dp2px(mContext, 4).toInt())))
            .into(helper.getView<ImageView>(R.id.iv_picture))
        // The or keeps the paint's other flags, so setting it again on a recycled row changes
        // nothing.
        helper.getView<TextView>(R.id.tv_original_price).paint.flags = helper.getView<TextView>(R.id.tv_original_price).paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        // Type "course" shows section_num with 讲; any other type shows course_num with 门, for
        // example "12讲|300人已学习".
        helper.setText(R.id.tv_title, item.title)
            .setText(R.id.tv_now_price, "\uffe5${item.real_price}")
            .setText(R.id.tv_original_price, "\uffe5${item.price}")
            .setText(R.id.tv_num, if ("course" == item.type) "${item.section_num}讲|${item.study_num}人已学习" else "${item.course_num}门|${item.study_num}人已学习")
    }
}
