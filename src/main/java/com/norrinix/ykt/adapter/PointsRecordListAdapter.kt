/*
 * Binds each points record to a row showing its name, its date and a signed credit amount coloured
 * by credit type.
 */
package com.norrinix.ykt.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.PointsRecord

class PointsRecordListAdapter(data: MutableList<PointsRecord>?) :
    BaseQuickAdapter<PointsRecord, BaseViewHolder>(R.layout.item_points_record, data) {

    override fun convert(helper: BaseViewHolder, item: PointsRecord) {
        // credit_type 1 gives a plus sign and green; any other value gives red, e.g. credit 5 with
        // type 2 shows "-5积分". The !! throws if credit_type is null.
        helper.setText(R.id.tv_record_desc, item.name)
            .setText(R.id.tv_record_date, item.add_time)
            .setText(R.id.tv_records, if (item.credit_type!! == 1) "+${item.credit}积分" else "-${item.credit}积分")
            .setTextColor(
                R.id.tv_records,
                mContext.resources.getColor(if (item.credit_type!! == 1) R.color.points_record_add_green else R.color.points_record_des_red)
            )
    }
}
