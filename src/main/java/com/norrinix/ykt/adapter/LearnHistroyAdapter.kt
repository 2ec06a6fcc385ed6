/*
 * Binds learn-history rows showing the title prefixed by level, a "watched up to" time when a
 * position is stored, and a progress bar of that position against the video length.
 */
package com.norrinix.ykt.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.LearnHistroyBean

import edu.melvora.swant.baselib.util.SUtil

/**
 * 学习历史适配器
 */
class LearnHistroyAdapter(list: List<LearnHistroyBean>) :
    BaseQuickAdapter<LearnHistroyBean, BaseViewHolder>(R.layout.item_learn_histroy, list) {
    override fun convert(helper: BaseViewHolder, item: LearnHistroyBean) {
        helper.setText(R.id.tv_title, "${item.level}${item.title}")

        // A position of 0 clears the text so a recycled row does not keep an earlier time.
        if (item.last_learn_second != 0) {
            helper.setText(
                R.id.tv_last_second,
                "观看到" + SUtil.secToTime(item.last_learn_second, true)
            )
        } else {
            helper.setText(R.id.tv_last_second, "")
        }
        // Max is video_duration, so position and length share the same seconds unit.
        helper.setProgress(R.id.pb, item.last_learn_second, item.video_duration)
    }
}
