/*
 * Lists a course's lessons (Detial) in one of two modes set by type. Type 3 shows the hours and a
 * percentage text and hides the play icon and bar. Any other type shows the video duration as
 * minutes:seconds and a progress bar. selectItem only ever raises a lesson's stored progress, and
 * setItem moves the play-icon highlight from one row to another.
 */
package com.norrinix.ykt.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.Detial

import edu.melvora.swant.util.LogUtils

import java.util.ArrayList

class CourseLearningAdapter : BaseQuickAdapter<Detial, BaseViewHolder> {
    var type = 0
    constructor(data: ArrayList<Detial>?, type: Int) : super(R.layout.item_course_learning, data) {
        this.type = type
    }

    /**
     * Ignores out-of-range indexes and any value not above the stored one. If "40" is stored,
     * "35.5" is dropped and "62" replaces it. Both strings must parse as numbers, and a null
     * stored progress throws.
     */
    fun selectItem(
        index: Int, progress: String
    ) {
        if (data.size > index && index >= 0) {
            if (data[index].progress!!.toDouble() < progress.toDouble()) {
                data[index].progress = progress
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Marks index selected and clears upIndex unless it is -1. If both are the same row, it ends
     * up unselected.
     */
    fun setItem(index: Int, upIndex: Int) {
        data[index].isSelect = true
        notifyItemChanged(index)
        if (-1 != upIndex) {
            data[upIndex].isSelect = false
            notifyItemChanged(upIndex)
        }
    }


    override fun convert(helper: BaseViewHolder, item: Detial) {
        val tv_pr: TextView = helper.getView<TextView>(R.id.tv_pr)
        if (3 == type) {
            LogUtils.e("shuju============我的课程包")
            tv_pr.setVisibility(View.VISIBLE)
            helper.setText(
                    R.id.tv_time,
                    "课程时长：" + (item.hours) + ":00"
            ).setText(
                R.id.tv_pr,
                item.progress.toString() + "%"
            )
            // Only the exact string "0" is grey; "0.0" still shows green.
            if ("0" == item.progress) {
                tv_pr.setTextColor(mContext.resources.getColor(R.color.color_7d7e80))
            } else {
                tv_pr.setTextColor(mContext.resources.getColor(R.color.color_1cc495))
            }
            // setGone with false hides the play icon and bar in this mode.
            helper.setGone(R.id.iv_play, false)
            helper.setGone(R.id.pb, false)
        } else {
            tv_pr.setVisibility(View.GONE)
            val duration = item.video_duration?.toInt()
            helper.setText(
                R.id.tv_time,
                "课程时长：" + (duration!! / 60) + ":" + duration % 60
            )

            // The progress string is truncated for the bar: "37.8" gives 37.
            helper.setProgress(R.id.pb, item.progress!!.toDouble().toInt())
        }
        helper.setText(
            R.id.tv_name,
            (helper.adapterPosition + 1).toString() + "." + item.title
        )
        if (item.isSelect) {
            helper.setImageResource(R.id.iv_play, R.mipmap.btn_play_selected)
        } else {
            helper.setImageResource(R.id.iv_play, R.mipmap.btn_play_default)
        }
    }

}
