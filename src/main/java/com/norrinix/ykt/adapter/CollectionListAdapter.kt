/*
 * Binds each favourite lecture row. The title is level and title run together, and the progress
 * bar is set to last_learn_second out of video_duration. Taps on img_right and bt_delete go to the
 * adapter's child-click listener.
 */
package com.norrinix.ykt.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.LearnHistroyBean
import edu.melvora.swant.baselib.util.SUtil

/**
 * 收藏列表适配器: a favourite lecture with how far it was watched; img_right plays it, bt_delete
 * removes it.
 */
class CollectionListAdapter(list: List<LearnHistroyBean>) :
    BaseQuickAdapter<LearnHistroyBean, BaseViewHolder>(R.layout.item_collection, list) {
    override fun convert(helper: BaseViewHolder, item: LearnHistroyBean) {
        helper.setText(R.id.tv_title, "${item.level}${item.title}")
            .setText(R.id.tv_last_second, if (item.last_learn_second != 0) "观看到" + SUtil.secToTime(item.last_learn_second, true) else "")
            .setProgress(R.id.pb, item.last_learn_second, item.video_duration)
            .addOnClickListener(R.id.img_right, R.id.bt_delete)
    }
}
