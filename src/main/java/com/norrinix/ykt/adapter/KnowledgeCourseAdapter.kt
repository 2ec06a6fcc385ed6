/*
 * Binds each RelationList into a course row of item_knowledge_course with a title, a rounded
 * thumbnail, a summary line whose count depends on type, and a price pair where the original price
 * is struck through. Each branch below sets both of its texts, so a recycled row always gets fresh
 * values.
 */
package com.norrinix.ykt.adapter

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
import com.norrinix.ykt.net.stract.RelationList

import edu.melvora.swant.baselib.util.UiUtil

/**
 * 知识点相关课程
 */
class KnowledgeCourseAdapter(list: ArrayList<RelationList>) :
    BaseQuickAdapter<RelationList, BaseViewHolder>(R.layout.item_knowledge_course, list) {
    override fun convert(helper: BaseViewHolder, item: RelationList) {
        val ivPicture: ImageView = helper.getView(R.id.iv_picture)
        val tvOriginalPrice: TextView = helper.getView(R.id.tv_original_price)
        helper.setText(R.id.tv_title, item.title)

        // 文字通过给Paint设置flag可以添加删除线
        tvOriginalPrice.paint.flags = tvOriginalPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

        // Center-crop runs before rounding, so the corners are rounded on the cropped image; the 4
        // dp radius is converted to pixels for the screen density.
        Glide.with(mContext).load(item.thumb).apply(
            RequestOptions().transforms(
                CenterCrop(),
                RoundedCorners(UiUtil.dp2px(mContext, 4).toInt())
            )
        ).into(ivPicture)

        // Type 1 counts lessons (讲) and every other type counts courses (门); e.g. section_num 12
        // and study_num 300 give "12讲|300人已学习".
        if (item.type == 1) {
            helper.setText(R.id.tv_summary, "${item.section_num}讲|${item.study_num}人已学习")
        } else {
            helper.setText(R.id.tv_summary, "${item.course_num}门|${item.study_num}人已学习")
        }

        // Type 4 shows price alone and blanks the struck-through field; other types show
        // real_price and strike through price.
        if (item.type == 4) {
            helper.setText(R.id.tv_price, "￥${item.price}")
                .setText(R.id.tv_original_price, "")
        } else {
            helper.setText(R.id.tv_price, "￥${item.real_price}")
                .setText(R.id.tv_original_price, "￥${item.price}")
        }
    }

}
