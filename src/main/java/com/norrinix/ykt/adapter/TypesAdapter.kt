/*
 * Lists ApplyType names, colouring the row at selectPosition with the accent colour and all others
 * with the plain colour.
 */
package com.norrinix.ykt.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.ApplyType

class TypesAdapter(var selectPosition: Int, data: MutableList<ApplyType>?) : BaseQuickAdapter<ApplyType, BaseViewHolder>(R.layout.item_apply, data) {
    override fun convert(helper: BaseViewHolder, item: ApplyType) {
        // selectPosition is only read during bind, so after changing it the caller must notify the
        // rows for the colours to update.
        if (helper.position == selectPosition) {
            helper.setTextColor(R.id.textView, mContext.resources.getColor(R.color.bsd_color_accent))
        } else {
            helper.setTextColor(R.id.textView, mContext.resources.getColor(R.color.bsd_color))
        }
        helper.setText(R.id.textView, item.name)
    }
}
