/*
 * Binds each Detial item to a checkbox row, checking only rows whose id matches
 * CourseLearningActivity.lecture_id and recording the matched row's position in lastPosition.
 */
package com.norrinix.videoplayer

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.mvp.view.learn.CourseLearningActivity
import com.norrinix.ykt.net.bean.Detial

class DetialPlayListAdapter(data: MutableList<Detial>?) :
    BaseQuickAdapter<Detial, BaseViewHolder>(R.layout.item_player_list, data) {

    /**
     * Stays -1 until a matching row is bound.
     */
    var lastPosition = -1

    override fun convert(helper: BaseViewHolder, item: Detial) {
        val cbTitle = helper.getView<CheckBox>(R.id.cb_title)
        cbTitle.setText(item.title)
        val id = item.id
        if (id != null && id.toInt() == CourseLearningActivity.lecture_id) {
            lastPosition = helper.getPosition()
            cbTitle.isChecked = true
        } else {
            // Rows are recycled, so a reused view must be unchecked explicitly.
            cbTitle.isChecked = false
        }
    }

}
