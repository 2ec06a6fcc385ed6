/*
 * Binds cached media entries into rows. Each row has a checkbox driven by the adapter-wide edit
 * flag, a media-type label and icon chosen from type 3, 2 or 1, the title, and the media length
 * formatted by SUtil.secToTime.
 */
package com.norrinix.ykt.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.CacheInfo

import edu.melvora.swant.baselib.util.SUtil

class CourseCacheDetialAdapter(data: List<CacheInfo>?) :
    BaseQuickAdapter<CacheInfo, BaseViewHolder>(R.layout.item_cached_detial, data) {
    /**
     * Shared by all rows and read only when a row is bound, so after changing it the caller has to
     * refresh the list for existing rows to show or hide their checkboxes.
     */
    var edit: Boolean? = false
    override fun convert(helper: BaseViewHolder, item: CacheInfo) {
        helper.getView<View>(R.id.cb).visibility = if (edit!!) View.VISIBLE else View.GONE
        helper.setChecked(R.id.cb, item.checked)
        val tv_tip: TextView = helper.getView<View>(R.id.tv_tip) as TextView
        // Types 3 and 2 share the video icon and differ only in the label text.
        if (item.type == 3) {
            tv_tip.text = "视频(HD)"
            tv_tip.setCompoundDrawablesWithIntrinsicBounds(mContext.resources.getDrawable(R.drawable.rb_vedio_src), null, null, null)
        } else if (item.type == 2) {
            tv_tip.text = "视频"
            tv_tip.setCompoundDrawablesWithIntrinsicBounds(mContext.resources.getDrawable(R.drawable.rb_vedio_src), null, null, null)
        } else if (item.type == 1) {
            tv_tip.text = "音频"
            tv_tip.setCompoundDrawablesWithIntrinsicBounds(mContext.resources.getDrawable(R.drawable.rb_audio_src), null, null, null)
        }
        helper.setText(R.id.tv_title, item.title)
        val s = item.media_length
        helper.setText(R.id.tv_num, SUtil.secToTime(item.media_length, true))
    }
}
