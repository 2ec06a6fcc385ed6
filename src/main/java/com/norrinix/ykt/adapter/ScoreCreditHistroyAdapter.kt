/*
 * Lists credit history entries as gains or deductions. is_consume equal to 1 shows a typed
 * declaration title with the record's name and a plus amount. Any other value shows a fixed title
 * and a minus amount.
 */
package com.norrinix.ykt.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.CreditHistroyBean
import edu.melvora.swant.baselib.util.SUtil

class ScoreCreditHistroyAdapter(data: MutableList<CreditHistroyBean>?) :
    BaseQuickAdapter<CreditHistroyBean, BaseViewHolder>(R.layout.item_credit_score, data) {
    override fun convert(helper: BaseViewHolder, item: CreditHistroyBean) {
        if (item.is_consume == 1) {
            // The type is lowered by one before SUtil.getIndicater turns it into the title prefix.
            var courseTitle = "${SUtil.getIndicater(item.type - 1)}类学分申报"
            helper.setText(R.id.tv_title, "$courseTitle:${item.name}")
                .setText(R.id.tv_score, "+${item.credit}")
                .setText(R.id.tv_time, item.add_time)

        } else {
            helper.setText(R.id.tv_title, "证书换审")
                .setText(R.id.tv_score, "-${item.credit}")
                .setText(R.id.tv_time, item.add_time)
        }
    }
}
