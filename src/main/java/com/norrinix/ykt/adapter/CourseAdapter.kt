/*
 * Binds SearchListBean items into hot-course rows: title, real price and struck-through original
 * price, a Glide thumbnail with centre crop and 4dp rounded corners, and a count line whose
 * wording depends on the item type.
 */
package com.norrinix.ykt.adapter

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.stract.SearchListBean

import edu.melvora.swant.baselib.util.UiUtil

class CourseAdapter(data: ArrayList<SearchListBean>?) :
    BaseQuickAdapter<SearchListBean, BaseViewHolder>(R.layout.item_hot_course_list, data) {
    protected override fun convert(helper: BaseViewHolder, item: SearchListBean) {
        val image: ImageView = helper.getView<View>(R.id.iv_picture) as ImageView
        val price: TextView = helper.getView<View>(R.id.tv_original_price) as TextView
        helper.setText(R.id.tv_title, item.title)
            .setText(R.id.price, "￥" + item.real_price)
            .setText(R.id.tv_original_price, "￥" + item.price)
        // This adds the strike-through flag to the existing flag set, keeping the others.
        price.paint.flags = price.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG  //中划线
        // CenterCrop runs before RoundedCorners, so the corners are cut from the cropped image
        // rather than from the source bitmap.
        Glide.with(mContext).load(item.thumb)
            .apply(RequestOptions().transforms(CenterCrop(),
                RoundedCorners(UiUtil.dp2px(mContext, 4).toInt())))
            .into(image)
        // Type 1 counts sections: section_num 12 and study_num 300 give "12讲|300人已学习". Every other
        // type counts courses from course_num instead.
        if (1 == item.type) {
            helper.setText(R.id.tv_num, item.section_num.toString() + "讲|" + item.study_num + "人已学习")
        } else {
            helper.setText(R.id.tv_num, item.course_num.toString() + "门|" + item.study_num + "人已学习")
        }
    }
}
